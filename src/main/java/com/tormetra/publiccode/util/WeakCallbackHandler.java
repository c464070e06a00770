/*
 * Handler that passes each message to a listener held only through a weak reference, so queued
 * messages don't keep it alive; messages are dropped once it is collected or when the message is
 * null.
 */
package com.tormetra.publiccode.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakCallbackHandler extends Handler {

    private final WeakReference<MessageListener> listenerRef;

    public interface MessageListener {
        void onMessage(Message msg);
    }

    public WeakCallbackHandler(MessageListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        if (listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }
}
