/*
 * Holds how a native video ad plays, and is built only through its Builder: the private
 * constructor keeps the fields unset from outside, the setters change one builder-owned instance,
 * and build hands back a copy. A built config has no setters, so it cannot change once handed out.
 * DEFAULT is the result of a fresh builder with no setter called.
 */
package com.garralia.sdk.interfaces;

/**
 * How a video ad plays: muted start, auto-play and play policies, detail page, cover and progress
 * bar.
 */
public final class STTVideoConfig {
    /**
     * Carries the field defaults below: muted auto-play on, both policies 0, detail page, cover
     * image and progress bar on.
     */
    public static final STTVideoConfig DEFAULT = new Builder().build();

    private boolean autoPlayMuted = true;
    /**
     * Both policies are plain ints stored as given, with no range check; 0 is the starting value.
     */
    private int autoPlayPolicy = 0;
    private int videoPlayPolicy = 0;
    private boolean enableDetailPage = true;
    private boolean needCoverImage = true;
    private boolean needProgressBar = true;

    /**
     * Private, so outside code gets an instance only from a Builder or DEFAULT.
     */
    private STTVideoConfig() {
    }

    public boolean isAutoPlayMuted() {
        return autoPlayMuted;
    }

    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    public int getVideoPlayPolicy() {
        return videoPlayPolicy;
    }

    public boolean isEnableDetailPage() {
        return enableDetailPage;
    }

    public boolean isNeedCoverImage() {
        return needCoverImage;
    }

    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    public static final class Builder {
        /**
         * Edited in place by every setter; each setter returns this so calls can be chained.
         */
        private final STTVideoConfig config = new STTVideoConfig();

        public Builder() {
        }

        /**
         * Starts from a copy of the given config.
         */
        public Builder(STTVideoConfig from) {
            // The nested builder reads the private fields of from directly; a null from throws
            // NullPointerException here.
            config.autoPlayMuted = from.autoPlayMuted;
            config.autoPlayPolicy = from.autoPlayPolicy;
            config.videoPlayPolicy = from.videoPlayPolicy;
            config.enableDetailPage = from.enableDetailPage;
            config.needCoverImage = from.needCoverImage;
            config.needProgressBar = from.needProgressBar;
        }

        public Builder setAutoPlayMuted(boolean value) {
            config.autoPlayMuted = value;
            return this;
        }

        public Builder setAutoPlayPolicy(int value) {
            config.autoPlayPolicy = value;
            return this;
        }

        public Builder setVideoPlayPolicy(int value) {
            config.videoPlayPolicy = value;
            return this;
        }

        public Builder setEnableDetailPage(boolean value) {
            config.enableDetailPage = value;
            return this;
        }

        public Builder setNeedCoverImage(boolean value) {
            config.needCoverImage = value;
            return this;
        }

        public Builder setNeedProgressBar(boolean value) {
            config.needProgressBar = value;
            return this;
        }

        public STTVideoConfig build() {
            // Copies through the copying constructor, so later setter calls on this builder do not
            // reach a config already built; for example build, then setAutoPlayMuted(false), then
            // build again gives one muted and one unmuted config.
            return new Builder(config).config;
        }
    }
}
