/*
 * Contract for an optional plugin that can be switched on and initialized with a Context. FACTORY
 * builds a new NoOpPlugin on each call.
 */
package com.garralia.sdk.plugin;

import android.content.Context;

import com.garralia.sdk.interfaces.exception.STTException;

public interface Plugin {

    Factory FACTORY = new Factory() {
        @Override
        public final Plugin create() {
            return new NoOpPlugin();
        }
    };

    boolean isEnabled() throws STTException;

    void init(Context context);

    interface Factory {
        Plugin create();
    }
}
