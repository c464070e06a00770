/*
 * Serializable model for one entry of a news list, holding identifier, source, date, thumbnail and
 * link strings alongside integer type fields. Every field is a plain property with a matching
 * getter and setter and no logic, so the class only carries values between whatever fills it and
 * whatever reads it.
 */
package com.tormetra.publiccode.bean;

import java.io.Serializable;

public class NewsListBean implements Serializable {

    /**
     * Int fields default to zero and String fields to null until their setter runs; isvideo is an
     * int, so any test of it is a numeric comparison rather than a boolean one.
     */
    private int abilitytype;
    private String dnewsid;
    private int isvideo;
    private String miniimg;
    /**
     * Kept as text and not parsed here, like newsdate.
     */
    private String miniimgsize;
    private String newsdate;
    private String newsid;
    private String newssource;
    private int newssourcetype;
    private int newstype;
    /**
     * Unlike the other name-like fields this one is an int, and its getter and setter keep that
     * type.
     */
    private int newstypename;
    private String newsurl;
    /**
     * Stored as an opaque string; nothing in this class reads or derives it.
     */
    private String requestid;
    private String topic;

    public int getAbilitytype() {
        return abilitytype;
    }

    public String getDnewsid() {
        return dnewsid;
    }

    public int getIsvideo() {
        return isvideo;
    }

    public String getMiniimg() {
        return miniimg;
    }

    public String getMiniimgsize() {
        return miniimgsize;
    }

    public String getNewsdate() {
        return newsdate;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getNewssource() {
        return newssource;
    }

    public int getNewssourcetype() {
        return newssourcetype;
    }

    public int getNewstype() {
        return newstype;
    }

    public int getNewstypename() {
        return newstypename;
    }

    public String getNewsurl() {
        return newsurl;
    }

    public String getRequestid() {
        return requestid;
    }

    public String getTopic() {
        return topic;
    }

    public void setAbilitytype(int abilitytype) {
        this.abilitytype = abilitytype;
    }

    public void setDnewsid(String dnewsid) {
        this.dnewsid = dnewsid;
    }

    public void setIsvideo(int isvideo) {
        this.isvideo = isvideo;
    }

    public void setMiniimg(String miniimg) {
        this.miniimg = miniimg;
    }

    public void setMiniimgsize(String miniimgsize) {
        this.miniimgsize = miniimgsize;
    }

    public void setNewsdate(String newsdate) {
        this.newsdate = newsdate;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public void setNewssource(String newssource) {
        this.newssource = newssource;
    }

    public void setNewssourcetype(int newssourcetype) {
        this.newssourcetype = newssourcetype;
    }

    public void setNewstype(int newstype) {
        this.newstype = newstype;
    }

    public void setNewstypename(int newstypename) {
        this.newstypename = newstypename;
    }

    public void setNewsurl(String newsurl) {
        this.newsurl = newsurl;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
