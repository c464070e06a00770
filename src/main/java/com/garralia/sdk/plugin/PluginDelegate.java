/*
 * PluginController service that forwards all plugin work to a plugin made by Plugin.FACTORY when
 * the service is constructed.
 */
package com.garralia.sdk.plugin;

import android.content.Context;

import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.service.ServiceBase;

public final class PluginDelegate extends ServiceBase implements PluginController {

    private Plugin delegate;

    public PluginDelegate() {
        super(PluginController.class);
        delegate = FACTORY.create();
    }

    /**
     * The base service start runs before the plugin's init, so the plugin is set up only after the
     * service has started.
     */
    @Override public final void start(Context context) {
        super.start(context);
        delegate.init(context);
    }

    @Override public final boolean isEnabled() throws STTException {
        return delegate.isEnabled();
    }
}
