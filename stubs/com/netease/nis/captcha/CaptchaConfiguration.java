/*
 * Keeps only the captcha id and listener; debug, touchOutsideDisappear, useDefaultFallback and
 * build's context are ignored here, unlike the real captcha SDK, which applies them.
 */
package com.netease.nis.captcha;

import android.content.Context;

/** Stand-in for the captcha SDK's configuration (the SDK can't be had here). */
public class CaptchaConfiguration {

    final String captchaId;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder builder) {
        captchaId = builder.captchaId;
        listener = builder.listener;
    }

    public static class Builder {
        private String captchaId;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder touchOutsideDisappear(boolean disappear) {
            return this;
        }

        public Builder useDefaultFallback(boolean fallback) {
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this);
        }
    }
}
