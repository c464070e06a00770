package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the captcha verification service, which can't be had here: each check is reported
 * through the listener as ready, then closed without passing.
 */
public class Captcha {

    private static final Captcha INSTANCE = new Captcha();
    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public void init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
    }

    public void validate() {
        final CaptchaListener listener = configuration != null ? configuration.listener : null;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
                listener.onClose();
            }
        });
    }

    public void destroy() {
    }
}
