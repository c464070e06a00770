package com.tormetra.publiccode.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for a response code, a count and an untyped result list. The list is stored
 * and returned as given, not copied.
 */
public class BeautyBean implements Serializable {

    private int code;
    private int nowUnHandSize;
    private List<Object> result;

    public BeautyBean(int code, int nowUnHandSize, List<Object> result) {
        this.code = code;
        this.nowUnHandSize = nowUnHandSize;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public int getNowUnHandSize() {
        return nowUnHandSize;
    }

    public List<Object> getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setNowUnHandSize(int nowUnHandSize) {
        this.nowUnHandSize = nowUnHandSize;
    }

    public void setResult(List<Object> result) {
        this.result = result;
    }
}
