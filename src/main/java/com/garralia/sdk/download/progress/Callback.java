/*
 * Receiver for download events whose hooks are all empty by default, so a subclass overrides only
 * the events it needs and NOOP ignores them all.
 */
package com.garralia.sdk.download.progress;

import java.io.File;

public abstract class Callback {
    public static final Callback NOOP = new Callback() {
    };

    public void onReady() {
    }

    public void onProgress(int what, long c, long t) {
    }

    public void onMessage(final int code, final String msg) {
    }

    public void onFile(File file) {
    }

    public void onFinish() {
    }

    public void onClose() {
    }
}
