/*
 * Immutable width and height pair for an ad. The negative constants mark full width and automatic
 * height, and AUTO combines both.
 */
package com.garralia.sdk.interfaces.feedlist;

/**
 * 广告的尺寸<br/>
 */
public final class STTAdSize {
    public static final int   FULL_WIDTH      = -1;
    public static final int   AUTO_HEIGHT     = -2;
    public static final STTAdSize AUTO        = new STTAdSize(FULL_WIDTH,AUTO_HEIGHT);

    private int adWidth;
    private int adHeight;

    public final int getAdHeight() {
        return adHeight;
    }

    public final int getAdWidth() {
        return adWidth;
    }
    public STTAdSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
    }
}
