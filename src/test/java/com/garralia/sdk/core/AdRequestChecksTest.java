/*
 * Checks the guards AdRequest runs before a splash load, and how its Builder carries settings.
 * Each test re-initialises the SDK against a closed port and builds a fresh activity. The guard
 * failures come back at once with code -101 and a message for each cause. An empty code id fails
 * later with -1, before any server call.
 */
package com.garralia.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.garralia.sdk.SdkTestSupport;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.STTSdkConfig;
import com.garralia.sdk.interfaces.splash.STTSplashAdListener;
import com.tormetra.publiccode.CoreTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdRequestChecksTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Activity activity;

    /** A splash listener that keeps the error it hears. */
    static final class Errors implements STTSplashAdListener {
        final AtomicReference<STTAdError> error = new AtomicReference<>();
        @Override public void onAdError(STTAdError e) { error.set(e); }
        @Override public void onAdShow() { }
        @Override public void onAdClicked() { }
        @Override public void onAdExposure() { }
        @Override public void onAdDismissed() { }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.init(context, SdkTestSupport.closedPortUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every splash request here gets a 3000 ms timeout, written straight to the builder's field,
     * which the second test reads back.
     */
    private AdRequest.Builder splash(String codeId) {
        AdRequest.Builder builder = new AdRequest.Builder(activity).setCodeId(codeId);
        builder.timeoutMs = 3000;
        return builder;
    }

    @Test
    public void aLoadIsRefusedWithMinus101WhenNotInitialisedOffTheMainThreadOrWithoutAnActivity() throws Exception {
        // The real config is kept and restored in finally, so the later cases in this test run
        // with an initialised SDK even if the load throws.
        STTSdkConfig config = SdkManager.config;
        Errors notInitialised = new Errors();
        // A null config is what makes the SDK treat itself as not initialised.
        SdkManager.config = null;
        try {
            splash("c1").build2().loadSplash(notInitialised, true);
        } finally {
            SdkManager.config = config;
        }
        assertEquals(-101, notInitialised.error.get().getCode());
        assertEquals("初始化失败!", notInitialised.error.get().getMessage());

        Errors offMain = new Errors();
        // The load runs on a plain thread and join waits for it, so the error is set before the
        // assertions read it.
        Thread thread = new Thread(() -> splash("c2").build2().loadSplash(offMain, true));
        thread.start();
        thread.join();
        assertEquals(-101, offMain.error.get().getCode());
        assertEquals("必须在主线程中调用!", offMain.error.get().getMessage());

        Errors noActivity = new Errors();
        // Built from the application context, not an activity, so the activity check is the one
        // that fails.
        new AdRequest.Builder(context).setCodeId("c3").build2().loadSplash(noActivity, true);
        assertEquals(-101, noActivity.error.get().getCode());
        assertEquals("检测请求的activity是否为null", noActivity.error.get().getMessage());
    }

    @Test
    public void aRequestTakesTheBuildersSettingsAndAnEmptyCodeIdFailsBeforeAnyServerCall() throws Exception {
        // A null code id is stored as the empty string, as the codeId assertion below shows.
        AdRequest.Builder builder = splash(null);
        builder.supportVideo = true;
        AdRequest first = builder.build2();
        // build and build2 each produce a new request id, so two requests from one builder differ.
        AdRequest second = builder.build();
        assertEquals(3000, first.timeoutMs);
        assertTrue(first.supportVideo);
        assertEquals("", first.codeId);
        assertNotEquals(first.requestId, second.requestId);
        // Building from an existing request carries its timeout over to the new one.
        assertEquals(3000, new AdRequest.Builder(first).build2().timeoutMs);

        Errors empty = new Errors();
        first.loadSplash(empty, true);
        // Unlike the -101 guards, this error arrives later, so the test waits for it.
        CoreTestSupport.waitFor(() -> empty.error.get() != null);
        assertEquals(-1, empty.error.get().getCode());
    }
}
