/*
 * Covers how splash loads end when the mediation server stays silent or refuses the connection.
 * Two tests point the SDK at a socket that is bound but never accepts, so the request hangs and
 * only the SDK's own timer ends it. That timer runs on Robolectric's paused main looper, whose
 * clock the tests move by hand. The third test uses a closed port, so the failure comes from the
 * network instead. Heard records the error, the controller and the time of the error for the
 * assertions.
 */
package com.garralia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garralia.sdk.ad.handler.DualSplashLoader;
import com.garralia.sdk.interfaces.STTAdController;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.splash.STTMISplashAd;
import com.garralia.sdk.interfaces.splash.STTSplashAd;
import com.garralia.sdk.interfaces.splash.STTSplashAdExtListener;
import com.tormetra.publiccode.CoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /** Records what the app's splash listener hears. */
    static final class Heard implements STTSplashAdExtListener {
        /**
         * Holds the error passed to onAdError; it stays null until the SDK reports a failure.
         */
        final AtomicReference<STTAdError> error = new AtomicReference<>();
        final AtomicReference<STTAdController> loaded = new AtomicReference<>();
        /**
         * Wall-clock time of the error; it stays 0 until onAdError runs, and the refused-request
         * test checks that it was set.
         */
        volatile long errorAt;

        @Override public void onAdError(STTAdError e) { errorAt = System.currentTimeMillis(); error.set(e); }
        @Override public void onAdLoaded(STTAdController c) { loaded.set(c); }
        @Override public void onAdShow() { }
        @Override public void onAdClicked() { }
        @Override public void onAdExposure() { }
        @Override public void onAdDismissed() { }
        @Override public void onAdSkip() { }
        @Override public void onAdTick(long tick) { }
    }

    @Test
    public void aServerThatNeverAnswersEndsInTheTimeoutErrorAndTheCallerGoesOn() throws Exception {
        // The socket is bound with a backlog of 5 but never accepts, so a connection neither gets
        // refused nor gets answered and the request just waits.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            SdkTestSupport.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + silent.getLocalPort() + "/");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Heard heard = new Heard();

            long start = System.currentTimeMillis();
            // 800 is the timeout in milliseconds that the later idleFor steps count against.
            new STTSplashAd("splash-1", 800, heard).load(activity);
            // load must hand its work off rather than block on the silent server; 500 ms is far
            // above what a non-blocking call takes.
            assertTrue("load returns at once", System.currentTimeMillis() - start < 500);

            // the looper's clock: nothing before the 800 ms are up, the timeout error right then
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
            assertNull(heard.error.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(DualSplashLoader.TIMEOUT_CODE, heard.error.get().getCode());
            // Once the timeout has fired, no controller has been delivered, so the error is the
            // only outcome the listener sees.
            assertNull(heard.loaded.get());
        }
    }

    @Test
    public void aMultiIdSplashWithoutATimeoutWaitsFiveSecondsBeforeItsError() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            SdkTestSupport.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + silent.getLocalPort() + "/");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Heard heard = new Heard();

            // No timeout is passed here, so the multi-id constructor's default applies; the idle
            // steps below pin it at 5000 ms: nothing at 4999, an error at 5000.
            new STTMISplashAd(new String[]{"splash-3"}, heard).load(activity);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
            assertNull(heard.error.get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertNotNull(heard.error.get());
        }
    }

    @Test
    public void aRefusedRequestReachesTheListenerAsItsError() throws Exception {
        SdkTestSupport.init(RuntimeEnvironment.getApplication(), SdkTestSupport.closedPortUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Heard heard = new Heard();

        // The 5000 ms timeout leaves the refusal time to arrive first, so the error checked below
        // must not carry the timeout code.
        new STTSplashAd("splash-2", 5000, heard).load(activity);

        CoreTestSupport.waitFor(() -> heard.error.get() != null);
        // Any code other than TIMEOUT_CODE shows that the refusal itself was reported to the
        // listener.
        assertNotEquals(DualSplashLoader.TIMEOUT_CODE, heard.error.get().getCode());
        assertTrue(heard.errorAt > 0);
        assertNull(heard.loaded.get());
    }
}
