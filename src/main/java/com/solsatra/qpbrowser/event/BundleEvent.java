/*
 * Carries a string tag and a Bundle as one event. post wraps both and sends the event to the
 * default EventBus, where subscribers tell events apart by tag.
 */
package com.solsatra.qpbrowser.event;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * A tagged Bundle for the subscribers on the default EventBus (BrowserActivity).
 */
public class BundleEvent {
    private final String tag;
    private final Bundle bundle;

    public BundleEvent(String tag, Bundle bundle) {
        this.tag = tag;
        this.bundle = bundle;
    }

    public static void post(String tag, Bundle bundle) {
        EventBus.getDefault().post(new BundleEvent(tag, bundle));
    }

    public String getTag() {
        return tag;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
