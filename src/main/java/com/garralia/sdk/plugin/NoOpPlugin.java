/*
 * Plugin that reports itself disabled and does nothing on init; Plugin.FACTORY returns it.
 */
package com.garralia.sdk.plugin;

import android.content.Context;

import com.garralia.sdk.interfaces.exception.STTException;

public final class NoOpPlugin implements Plugin {

    @Override
    public final boolean isEnabled() throws STTException {
        return false;
    }

    @Override
    public final void init(Context context) {
    }

}
