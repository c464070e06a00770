package com.tormetra.publiccode.entity;

/**
 * One news action (show / click) buffered for the company report. Ordered by news id, then
 * action, so a TreeSet keeps one of each pair.
 */
public class MySelfReportNewsBean implements Comparable<MySelfReportNewsBean> {
    private String newsId;
    private String action;

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public int compareTo(MySelfReportNewsBean other) {
        int byId = String.valueOf(newsId).compareTo(String.valueOf(other.newsId));
        return byId != 0 ? byId : String.valueOf(action).compareTo(String.valueOf(other.action));
    }
}
