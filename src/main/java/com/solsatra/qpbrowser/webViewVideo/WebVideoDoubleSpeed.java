package com.solsatra.qpbrowser.webViewVideo;

/**
 * One choice of the speed panel: the speed, and whether it is the selected one (bgId 1) or not
 * (bgId 0).
 */
public class WebVideoDoubleSpeed {
    private Float aFloat;
    private int bgId;

    public WebVideoDoubleSpeed(Float aFloat, int bgId) {
        this.aFloat = aFloat;
        this.bgId = bgId;
    }

    public Float getaFloat() {
        return aFloat;
    }

    public int getBgId() {
        return bgId;
    }

    public void setBgId(int bgId) {
        this.bgId = bgId;
    }
}
