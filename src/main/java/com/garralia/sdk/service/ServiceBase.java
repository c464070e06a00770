/*
 * Base for services. The constructor creates a CacheProvider named after the service class, using
 * the SDK app context, and start only logs a debug line.
 */
package com.garralia.sdk.service;

import android.content.Context;

import com.garralia.sdk.base.storage.CacheProvider;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.log.Logger;

public abstract class ServiceBase implements Service {
    protected Context context;
    protected CacheProvider serviceFactory = null;
    Class<? extends Service> serviceClass;

    public ServiceBase(Class<? extends Service> clazz) {
        this.serviceClass = clazz;
        // The app context comes from SdkManager, not from the start or init argument.
        serviceFactory = CacheProvider.create(SdkManager.getAppContext(), clazz.getName());
    }

    @Override
    public void start(Context context) {
        logCall(serviceClass, "iit etr");
    }

    /**
     * start does not store its context, so the context field stays null until init is called.
     */
    public final void init(Context context) {
        this.context = context;
    }

    /**
     * The simple class name is used as the log tag.
     */
    public static void logCall(Class<?> clazz, String str) {
        Logger.debug(clazz.getSimpleName(), str);
    }
}
