/*
 * Extends the fullscreen listener with one extra callback for when the video has been cached.
 */
package com.garralia.sdk.interfaces.video;

public interface STTFullScreenVideoAdListener2 extends STTFullScreenVideoAdListenerExt {

    /**
     * 表示这个全屏视频广告已经缓存成功
     */
    void onAdVideoCached();
}
