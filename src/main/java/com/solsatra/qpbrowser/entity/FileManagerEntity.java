/*
 * Serializable pair of a category name and number. There is no constructor, so the number starts
 * at 0 and the name at null until set.
 */
package com.solsatra.qpbrowser.entity;

import java.io.Serializable;

public class FileManagerEntity implements Serializable {
    private String categryName;
    private int categryNum;

    public String getCategryName() {
        return categryName;
    }

    public int getCategryNum() {
        return categryNum;
    }

    public void setCategryName(String categryName) {
        this.categryName = categryName;
    }

    public void setCategryNum(int categryNum) {
        this.categryNum = categryNum;
    }
}
