package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.garralia.sdk.SdkTestSupport;
import com.solsatra.qpbrowser.SplashAdActivity;
import com.tormetra.publiccode.util.AdManager;
import com.tormetra.publiccode.util.AdSdkHelper;
import com.tormetra.publiccode.util.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAdScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        set(AdSdkHelper.class, "initialized", false);
        set(AdManager.class, "instance", null);
        for (String counter : new String[]{"rotateIndex2", "rotateIndex3", "rotateIndex4"}) {
            set(AdManager.class, counter, 0);
        }
        // the launch screen counts each start; past the fourth the user is no longer new
        for (int i = 0; i < 5; i++) {
            ConfigPrefs.addAppRunNumber(app);
        }
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertEndedOk(Activity splash) {
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    @Test
    public void noFillFromAnyNetworkEndsTheScreenWithOk() {
        AdSdkHelper.init(app);   // as the application does at start
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        assertEndedOk(splash);
    }

    @Test
    public void withoutAPangleManagerTheWatchdogMovesOn() throws Exception {
        // default order CSJ, STT (CSJ in its place), GDT; run 5 starts at the second
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        idleFor(2900);
        assertFalse(splash.isFinishing());
        idleFor(3200);   // CSJ silent for 3 s, GDT no ad, CSJ silent for 3 s
        assertEndedOk(splash);

        // STT alone: its error hands over to CSJ as the last try
        ConfigPrefs.setSplashAdConfig(app, "1");
        ConfigPrefs.markSttsdkInited(app);
        SdkTestSupport.init(app, SdkTestSupport.closedPortUrl());
        SplashAdActivity stt = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        CoreTestSupport.waitFor(stt::isFinishing);   // before any watchdog is due
        assertEndedOk(stt);
    }

    @Test
    public void theOverlayRemovesItselfWhenNoNetworkFills() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        int children = content.getChildCount();
        for (boolean pangle : new boolean[]{false, true}) {
            if (pangle) {
                AdSdkHelper.init(app);
            }
            // start, web page, reading gap; three calls each rotate CSJ, STT (as CSJ) and GDT
            for (int type = 2; type <= 4; type++) {
                for (int call = 0; call < 3; call++) {
                    AdManager.getInstance().showSplashAd(page, type);
                    idleFor(1500);
                    String where = "pangle " + pangle + ", type " + type + ", call " + call;
                    assertEquals(where, children, content.getChildCount());
                    Dialog loading = ShadowDialog.getLatestDialog();
                    assertFalse(where, loading != null && loading.isShowing());
                }
            }
        }
    }
}
