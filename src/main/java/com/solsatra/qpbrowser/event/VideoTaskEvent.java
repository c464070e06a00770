package com.solsatra.qpbrowser.event;

import com.media.cache.model.VideoTaskItem;

import org.greenrobot.eventbus.EventBus;

/**
 * A video cache task for the subscribers on the default EventBus; the tag says what to do with
 * it ("ClickDownload", "ClickWaitWifiDownload").
 */
public class VideoTaskEvent {
    private final String tag;
    private final VideoTaskItem item;

    public VideoTaskEvent(String tag, VideoTaskItem item) {
        this.tag = tag;
        this.item = item;
    }

    public static void post(String tag, VideoTaskItem item) {
        EventBus.getDefault().post(new VideoTaskEvent(tag, item));
    }

    public String getTag() {
        return tag;
    }

    public VideoTaskItem getItem() {
        return item;
    }
}
