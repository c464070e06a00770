/*
 * Carries one row of the bookmark, folder and history data. It is Serializable so it can be passed
 * whole in intent extras or bundles. It has plain getters and setters only: no field is checked,
 * defaulted or derived, so a new entity has null strings and zero numbers until a caller fills
 * them.
 */
package com.tormetra.publiccode.entity;

import java.io.Serializable;

/**
 * One bookmark, folder or history row (filetype tells which); a book bookmark also carries the
 * key of its book (urlKey). Callers tick rows through isCheck.
 */
public class UrlEntity implements Serializable {
    /**
     * The flag can be set directly or through isCheck()/setCheck(); both routes touch the same
     * value. As an ordinary field it is serialized with the row, so a ticked state survives
     * passing the entity between screens.
     */
    public boolean isCheck;
    private String url;
    private String title;
    private String urlKey;
    private long timestamp;
    private long orderby;
    private long parentfileid;
    private int type;
    private int weight;
    private int filetype;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getOrderby() {
        return orderby;
    }

    public void setOrderby(long orderby) {
        this.orderby = orderby;
    }

    public long getParentfileid() {
        return parentfileid;
    }

    public void setParentfileid(long parentfileid) {
        this.parentfileid = parentfileid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getFiletype() {
        return filetype;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }
}
