package com.garralia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.ad.model.AdConfigResult;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.feedlist.STTFeedListNativeAdListener;
import com.garralia.sdk.interfaces.feedlist.STTNativeAd;
import com.garralia.sdk.interfaces.feedlist.STTNativeAdData;
import com.tormetra.publiccode.CoreTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MediationAnswerTest {

    private static final String GDT_FEED = "{\"code\":\"0\",\"cid\":\"feed-x\",\"lcc\":3,"
            + "\"config\":{\"cachetime\":120,\"backup\":1},"
            + "\"slots\":[{\"factory\":100,\"posid\":\"gdt-1\",\"render\":1,\"slottype\":4,\"reqcount\":2}]}";

    private SdkTestSupport.Server server;
    private STTNativeAd ad;

    @Before
    public void setUp() throws Exception {
        server = new SdkTestSupport.Server();
        SdkTestSupport.init(RuntimeEnvironment.getApplication(), server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private STTAdError loadFeed() throws Exception {
        AtomicReference<STTAdError> error = new AtomicReference<>();
        ad = new STTNativeAd("feed-x", 1, new STTFeedListNativeAdListener() {
            @Override public void onAdLoaded(List<STTNativeAdData> list) { }
            @Override public void onAdError(STTAdError e) { error.set(e); }
        });
        ad.load(RuntimeEnvironment.getApplication());
        CoreTestSupport.waitFor(() -> error.get() != null);
        return error.get();
    }

    @Test
    public void anAnswerIsReadIntoItsSlotsAndSettingsAndAnEmptyOneHasNothingToServe() throws Exception {
        AdConfigResult result = AdConfigResult.parse(GDT_FEED);
        assertEquals("0", result.respCode);
        assertEquals(3, result.lccVersion);
        assertEquals(120, result.cidConfig.timeTag);
        assertEquals(100, result.getFactoryKey());
        AdSlot slot = result.getSlot();
        assertEquals("gdt-1", slot.posId);
        assertEquals(2, slot.requestCount);
        assertTrue(result.isFeedList() && result.isFeedHandler());
        assertFalse("a slot to serve from", result.isValid());

        assertTrue("nothing to serve", AdConfigResult.parse("{\"code\":\"0\"}").isValid());
        assertEquals(0, AdConfigResult.parse("{\"code\":\"2000\"}").getFactoryKey());
    }

    @Test
    public void aNoFillAnswerAndAnAnswerThatSendsTheFeedToGdtBothEndAtTheListener() throws Exception {
        server.answer = "{\"code\":\"2000\"}";
        STTAdError noFill = loadFeed();
        assertEquals(-2, noFill.getCode());
        assertEquals("广告无填充!", noFill.getMessage());
        JSONObject asked = new JSONObject(server.bodies.get(0));
        assertEquals("feed-x", asked.getString("clid"));
        assertEquals(4, asked.getInt("aty"));

        server.answer = GDT_FEED;
        STTAdError gdt = loadFeed();
        assertEquals("the GDT stand-in's no ad", 5004, gdt.getCode());
    }
}
