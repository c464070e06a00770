// Stand-in for the JD ad SDK, which no registry serves: the members the code calls, and no ads.
package com.jd.ad.sdk.model;

/** What a JD native load asks for. */
public class JadNativeSlot {
    private String placementId;

    public String getPlacementId() {
        return placementId;
    }

    public static class Builder {
        private final JadNativeSlot slot = new JadNativeSlot();

        public Builder setPlacementId(String placementId) {
            slot.placementId = placementId;
            return this;
        }

        public Builder setImageSize(int width, int height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public JadNativeSlot build() {
            return slot;
        }
    }
}
