// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: the members the code calls, and no ads.
package com.bytedance.sdk.openadsdk;

/** What a Pangle load asks for; the stand-in keeps the values only. */
public class AdSlot {
    /**
     * The stub holds each setting in a public field, where the SDK's AdSlot gives them through
     * getters such as getCodeId.
     */
    public final String codeId;
    public final boolean supportDeepLink;
    public final int imageWidth;
    public final int imageHeight;
    public final float expressViewWidth;
    public final float expressViewHeight;
    public final int adCount;
    public final String rewardName;
    public final int rewardAmount;
    public final String userId;
    public final String mediaExtra;
    public final int orientation;

    AdSlot(Builder builder) {
        codeId = builder.codeId;
        supportDeepLink = builder.supportDeepLink;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
        expressViewWidth = builder.expressViewWidth;
        expressViewHeight = builder.expressViewHeight;
        adCount = builder.adCount;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
        userId = builder.userId;
        mediaExtra = builder.mediaExtra;
        orientation = builder.orientation;
    }

    public static class Builder {
        String codeId;
        boolean supportDeepLink;
        int imageWidth;
        int imageHeight;
        float expressViewWidth;
        float expressViewHeight;
        int adCount = 1;
        String rewardName;
        int rewardAmount;
        String userId;
        String mediaExtra;
        int orientation;

        public Builder setCodeId(String value) {
            codeId = value;
            return this;
        }

        public Builder setSupportDeepLink(boolean value) {
            supportDeepLink = value;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressViewWidth = width;
            expressViewHeight = height;
            return this;
        }

        public Builder setAdCount(int value) {
            adCount = value;
            return this;
        }

        public Builder setRewardName(String value) {
            rewardName = value;
            return this;
        }

        public Builder setRewardAmount(int value) {
            rewardAmount = value;
            return this;
        }

        public Builder setUserID(String value) {
            userId = value;
            return this;
        }

        public Builder setMediaExtra(String value) {
            mediaExtra = value;
            return this;
        }

        public Builder setOrientation(int value) {
            orientation = value;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
