/*
 * Checks that a native feed load whose mediation request is refused ends in the listener's
 * onAdError with a message, and that onAdLoaded never runs. The SDK is initialised against a
 * closed loopback port. The load finishes away from the test thread, so the test polls for the
 * error before it checks the delivery counter.
 */
package com.garralia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.feedlist.STTFeedListNativeAdListener;
import com.garralia.sdk.interfaces.feedlist.STTNativeAd;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.tormetra.publiccode.CoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NativeFeedAdTest {

    @Test
    public void aFeedLoadWithoutAnAdReportsItsErrorAndDeliversNothingToBind() throws Exception {
        SdkTestSupport.init(RuntimeEnvironment.getApplication(), SdkTestSupport.closedPortUrl());
        AtomicReference<STTAdError> error = new AtomicReference<>();
        // Counts onAdLoaded calls instead of keeping the list, because the test only needs to know
        // that none arrived.
        AtomicInteger delivered = new AtomicInteger();

        // Asks for 3 ads on code id feed-1; load takes the application context here, not an
        // activity.
        new STTNativeAd("feed-1", 3, new STTFeedListNativeAdListener() {
            @Override public void onAdError(STTAdError e) { error.set(e); }
            @Override public void onAdLoaded(List<STTNativeAdData> list) { delivered.incrementAndGet(); }
        }).load(RuntimeEnvironment.getApplication());

        // The error arrives asynchronously, so the test waits for it before reading its message.
        CoreTestSupport.waitFor(() -> error.get() != null);
        CoreTestSupport.waitFor(() -> true);
        assertNotNull(error.get().getMessage());
        assertEquals("no ad data reaches the app, so it binds nothing", 0, delivered.get());
    }
}
