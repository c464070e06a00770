package com.tormetra.publiccode.entity;

/**
 * One counted user action (a row of the captcha table): its check type and when it happened.
 */
public class CaptchaEntry {
    private int validateType;
    private long timestamp;

    public void setCheckType(int checkType) {
        this.validateType = checkType;
    }

    public int getValidateType() {
        return validateType;
    }

    public void setTime(long time) {
        this.timestamp = time;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
