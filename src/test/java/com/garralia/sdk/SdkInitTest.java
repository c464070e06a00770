/*
 * Checks that one init call against a closed loopback port still marks the environment ready,
 * keeps the application as the SDK's context, and registers each of six listed services. No server
 * answer is needed for init to complete.
 */
package com.garralia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garralia.sdk.ad.click.AdInfoProvider;
import com.garralia.sdk.ad.click.AdRecordStore;
import com.garralia.sdk.ad.click.AdViewProvider;
import com.garralia.sdk.ad.loader.AdLoader;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.event2.EventSink;
import com.garralia.sdk.plugin.PluginController;
import com.garralia.sdk.service.ServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void initStartsEveryServiceAndMakesTheSdkReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.init(app, SdkTestSupport.closedPortUrl());

        assertTrue(SdkManager.isEnvironmentReady());
        assertEquals(app, SdkManager.getAppContext());
        // Each class is checked separately, with its simple name as the failure message, so a
        // failing run names the service that was not registered.
        for (Class<? extends com.garralia.sdk.service.Service> service : java.util.List.of(AdInfoProvider.class,
                EventSink.class, AdLoader.class, AdViewProvider.class, AdRecordStore.class, PluginController.class)) {
            assertTrue(service.getSimpleName(), ServiceRegistry.isRegistered(service));
        }
    }
}
