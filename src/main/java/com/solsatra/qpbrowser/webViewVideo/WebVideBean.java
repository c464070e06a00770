package com.solsatra.qpbrowser.webViewVideo;

/**
 * One row of the video history: the page, its video and the play position in milliseconds.
 */
public class WebVideBean {
    private String pageUrl;
    private String videoUrl;
    private long playTime;

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }
}
