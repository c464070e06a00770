/*
 * Mutable holder for what the browser knows about one page: its url, title, icon url, host,
 * loading progress against a max count, and the url it was first opened with from outside. It also
 * carries the fields of a home label or site: times, sort index, image, key, color and site id.
 * Nothing here validates or links the values; progress and maxCount are set separately and are
 * never compared.
 */
package com.solsatra.qpbrowser.entity;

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

    // A home label's or site's own fields
    private String createTime;
    /**
     * Both times are plain strings, and no format is enforced here.
     */
    private String modifyTime;
    /**
     * Starts at 0 like siteId, so an unset entity sorts with any others left at 0.
     */
    private int sortIndex;
    private String image;
    private String key;
    private String color;
    private int siteId;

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}
