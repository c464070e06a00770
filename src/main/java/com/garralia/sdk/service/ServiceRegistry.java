/*
 * Static registry of SDK services. initAll creates and starts six implementations, then registers
 * each under its interface's class name behind a ServiceInvocationHandler proxy. Lookups by
 * interface come in two forms: getRequiredService throws the checked STTException and getService
 * throws STTRuntimeException. The initialization check in both only tests that SdkManager's app
 * context is non-null, not that initAll has run.
 */
package com.garralia.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.garralia.sdk.ad.click.AdDataServiceImpl;
import com.garralia.sdk.ad.click.AdInfoProvider;
import com.garralia.sdk.ad.click.AdRecordStore;
import com.garralia.sdk.ad.click.AdViewProvider;
import com.garralia.sdk.ad.click.ClickHandler;
import com.garralia.sdk.ad.click.SpamLimiter;
import com.garralia.sdk.ad.loader.AdLoader;
import com.garralia.sdk.ad.loader.AdLoaderImpl;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.event2.EventReporter;
import com.garralia.sdk.event2.EventSink;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.exception.STTRuntimeException;
import com.garralia.sdk.plugin.PluginController;
import com.garralia.sdk.plugin.PluginDelegate;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceRegistry {
    static final String TAG = "f";
    /**
     * Keys are interface class names, and values are proxies, not the implementations.
     */
    static final ConcurrentHashMap<String, Service> services = new ConcurrentHashMap<>();

    private ServiceRegistry() {
    }

    /**
     * start is called on the raw implementations before any registration, so those calls bypass
     * the proxy. On a first run, a lookup from inside start finds nothing and throws. Running
     * initAll again replaces every entry with new instances.
     */
    public static void initAll(Context context) {
        Service infoProvider = new AdDataServiceImpl();
        infoProvider.start(context);
        Service eventSink = new EventReporter();
        eventSink.start(context);
        Service adLoader = new AdLoaderImpl();
        adLoader.start(context);
        Service viewProvider = new ClickHandler();
        viewProvider.start(context);
        Service recordStore = new SpamLimiter();
        recordStore.start(context);
        Service pluginController = new PluginDelegate();
        pluginController.start(context);
        register(PluginController.class, pluginController);
        register(AdInfoProvider.class, infoProvider);
        register(EventSink.class, eventSink);
        register(AdLoader.class, adLoader);
        register(AdViewProvider.class, viewProvider);
        register(AdRecordStore.class, recordStore);
    }

    /**
     * R is unchecked: the cast happens at the caller's assignment, and a wrong target type fails
     * there with ClassCastException.
     */
    public static <R> R getRequiredService(Class<? extends Service> cls) throws STTException {
        if (!isInitialized()) {
            throw new STTException("gdve2 mcskd init");
        }
        String name = cls.getName();
        if (TextUtils.isEmpty(name)) {
            throw new STTException("gdve2 svenme null");
        }
        Service service = services.get(name);
        if (service != null) {
            return (R) service;
        }
        throw new STTException("gdve2 sve(" + name + ") ntfund");
    }

    /**
     * Same lookup as getRequiredService, but R is bounded by Service and failures are unchecked.
     */
    public static <R extends Service> R getService(Class<R> cls) {
        if (!isInitialized()) {
            throw new STTRuntimeException("gdve mcskd init");
        }
        String name = cls.getName();
        if (TextUtils.isEmpty(name)) {
            throw new STTRuntimeException("gdve2 svenme null");
        }
        Service service = services.get(name);
        if (service != null) {
            return (R) service;
        }
        throw new STTRuntimeException("gdve2(" + name + ") ntfund");
    }

    private static boolean isInitialized() {
        return SdkManager.getAppContext() != null;
    }

    // Services are stored behind a proxy that times and guards every call
    private static void register(Class<? extends Service> cls, Service implementation) {
        ServiceInvocationHandler handler = new ServiceInvocationHandler(cls, implementation);
        // The proxy implements only cls. Callers must cast to the interface, never to the
        // implementation class. If the implementation does not implement cls, each call fails
        // inside the handler and yields null or a zero default.
        Service service = (Service) Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, handler);
        // A second registration under the same interface name replaces the first.
        services.put(cls.getName(), service);
    }

    /**
     * Unlike the getters, this never throws and does not check initialization.
     */
    public static boolean isRegistered(Class<? extends Service> cls) {
        String name = cls.getName();
        if (TextUtils.isEmpty(name) || services.get(name) == null) {
            return false;
        }
        return true;
    }
}
