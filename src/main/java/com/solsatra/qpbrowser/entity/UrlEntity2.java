/*
 * Holds one mutable url string, null until setUrl is called.
 */
package com.solsatra.qpbrowser.entity;

public class UrlEntity2 {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReferrer(String s) {
    }
}
