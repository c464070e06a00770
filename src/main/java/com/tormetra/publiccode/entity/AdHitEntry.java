package com.tormetra.publiccode.entity;

/**
 * One ad-block hit of a page: a blocked URL (md5, blockUrl) or a CSS rule (css), with its count.
 */
public class AdHitEntry {
    private String css;
    private int hitCount;
    private String md5;
    private String blockUrl;

    public void setCss(String css) {
        this.css = css;
    }

    public String getCssValue() {
        return css;
    }

    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

    public int getHitCount() {
        return hitCount;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public void setBlockUrl(String blockUrl) {
        this.blockUrl = blockUrl;
    }

    public String getBlockUrl() {
        return blockUrl;
    }
}
