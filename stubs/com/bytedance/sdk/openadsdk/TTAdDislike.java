// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: the members the code calls, and no ads.
package com.bytedance.sdk.openadsdk;

/** The "not interested" choice on a Pangle ad. */
public interface TTAdDislike {
    /** Hears the user's answer to the dislike dialog. */
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
