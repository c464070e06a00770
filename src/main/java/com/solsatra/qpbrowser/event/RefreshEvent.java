package com.solsatra.qpbrowser.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Posted on the default EventBus once a captured video frame is saved, so the image notice can
 * be refreshed.
 */
public class RefreshEvent {
    public static void post() {
        EventBus.getDefault().post(new RefreshEvent());
    }
}
