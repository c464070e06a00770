package com.solsatra.qpbrowser.entity;

/**
 * Holds one page's url, title, icon, host and load counters; strings start null and counters start
 * at 0.
 */
public class PageInfoEntity {
    //当前的页面的Url的信息。
    private String url;

    //当前的页面的Title的信息。
    private String title;

    //当前的页面的Icon的信息。
    private String iconUrl;

    //标记Host的信息
    private String host;

    //标记当前的搜索的进度。
    private int progress;

    //标记当前的最大进度
    private int maxCount;

    //标记从外部拉去起来中加载的Url
    private String originalUrl;

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getHost() {
        return host;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * progress and maxCount are set independently; nothing here keeps progress within 0..maxCount.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPriority(int alwaysPriority) {
    }
}
