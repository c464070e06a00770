/*
 * Plain holder for a site's title, URL, icon URL and count; all but count are also public fields.
 */
package com.solsatra.qpbrowser.utils;

public class SiteInfo {
    public String iconUrl;
    public String title;
    public String url;
    private int count;

    public String getTitle() {
        return this.title;
    }

    public int getCount() {
        return this.count;
    }

    public String getUrl() {
        return this.url;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Takes a count and discards it, leaving the stored count unchanged.
     */
    public void ignoreCount(int count) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
