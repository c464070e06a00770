/*
 * Checks when RetryPolicyImpl re-runs a failed ad request on the next slot of the config.
 * Responses are built directly from a parsed config with a chosen number of slots, so no server
 * answer is involved. A splash request is not retried even with spare slots. A feed request is
 * retried while a later slot remains, and the retry reports to the original listener.
 */
package com.garralia.sdk.ads.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.garralia.sdk.SdkTestSupport;
import com.garralia.sdk.ad.model.AdConfigResult;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.callback.AdCallback;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.feedlist.STTFeedListNativeAdListener;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.tormetra.publiccode.CoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RetryPolicyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a config with count slots, each with factory 201 and posid p0, p1 and so on; for
     * count 2 the JSON is
     * {"code":"0","slots":[{"factory":201,"posid":"p0"},{"factory":201,"posid":"p1"}]}.
     */
    private static AdConfigResult slots(int count) throws Exception {
        StringBuilder json = new StringBuilder("{\"code\":\"0\",\"slots\":[");
        for (int i = 0; i < count; i++) {
            // The comma goes before every slot except the first, which keeps the array valid JSON.
            json.append(i == 0 ? "" : ",").append("{\"factory\":201,\"posid\":\"p").append(i).append("\"}");
        }
        return AdConfigResult.parse(json.append("]}").toString());
    }

    @Test
    public void aSplashErrorIsNeverTakenByTheRetryPolicy() throws Exception {
        SdkTestSupport.init(context, SdkTestSupport.closedPortUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdRequest splash = new AdRequest.Builder(activity).setCodeId("s").build2();
        // adType is set by hand after build2, since the policy decides by the request's type.
        splash.adType = AdType.SPLASH;

        // Three slots would leave two to retry on, so the false here comes from the splash type
        // alone.
        assertFalse(new RetryPolicyImpl((byte) 0).shouldRetry(AdResponse.create(splash, slots(3), AdCallback.NONE)));
    }

    @Test
    public void aFeedErrorIsRetriedOnTheNextSlotWhileOneIsLeftAndTheRetryReportsToTheSameListener() throws Exception {
        SdkTestSupport.init(context, SdkTestSupport.closedPortUrl());
        AtomicReference<STTAdError> heard = new AtomicReference<>();
        STTFeedListNativeAdListener listener = new STTFeedListNativeAdListener() {
            @Override public void onAdLoaded(List<STTNativeAdData> list) { }
            @Override public void onAdError(STTAdError error) { heard.set(error); }
        };
        AdRequest feed = new AdRequest.Builder(context).setCodeId("f").build2();
        feed.adType = AdType.INFORMATION_FLOW;
        feed.adListener = listener;
        // With two slots, slot 0 is the one treated as failed and slot 1 is the only one left.
        AdResponse response = AdResponse.create(feed, slots(2), AdCallback.NONE);

        RetryPolicyImpl policy = new RetryPolicyImpl((byte) 0);
        assertTrue(policy.shouldRetry(response));
        // the clone loads slot 1 from its own copy of the config, not from the server; JD's
        // factory has no handler for a slot of no type, so the clone's error comes back
        CoreTestSupport.waitFor(() -> heard.get() != null);
        assertEquals(11, heard.get().getCode());

        // Called again on the same response, the policy finds no slot beyond slot 1 and declines.
        assertFalse("no third slot", policy.shouldRetry(response));
        assertFalse("one slot: nothing to retry on", new RetryPolicyImpl((byte) 0)
                .shouldRetry(AdResponse.create(feed, slots(1), AdCallback.NONE)));
    }
}
