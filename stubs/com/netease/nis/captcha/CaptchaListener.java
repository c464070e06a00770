package com.netease.nis.captcha;

/** Stand-in for the captcha SDK's listener (the SDK can't be had here). */
public interface CaptchaListener {
    void onValidate(String result, String validate, String msg);

    void onReady();

    void onError(int code, String msg);

    void onClose();
}
