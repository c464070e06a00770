package com.solsatra.qpbrowser.entity;

/**
 * One cell of the home grid: a site, a home label or a shortcut. The image is a bundled icon
 * name, an icon URL or encoded icon bytes; color paints the letter tile drawn without one.
 */
public class SiteEntry {
    private String title = "";
    private String url;
    private String image;
    private String key;
    private String color;
    private String siteId;
    private String host = "";
    private String maxCount;
    private String createTime;
    private String modifyTime;
    // Labels from the server come without one
    private String sortIndex = "0";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(String maxCount) {
        this.maxCount = maxCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getSortIndex() {
        return sortIndex;
    }
}
