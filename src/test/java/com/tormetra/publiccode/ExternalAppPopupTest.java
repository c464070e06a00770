package com.tormetra.publiccode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.tormetra.publiccode.util.AuthDialogUtil;
import com.tormetra.publiccode.util.DomainConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ExternalAppPopupTest {

    private static final String SHOP = "https://m.shop.example/item/1";
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();

    /** A page asks to open uri; returns the popup it brought up, or null. */
    private Dialog ask(String host, String uri) {
        Dialog before = ShadowDialog.getLatestDialog();
        AuthDialogUtil.checkAndOpenUrl(page, host, uri, new HashMap<>());
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before && latest.isShowing() ? latest : null;
    }

    private String opened() {
        Intent intent = shadowOf(page).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    private static void choose(Dialog popup, int id) {
        popup.findViewById(id).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void onceAlwaysAndNeverAreRememberedPerHost() throws Exception {
        Field store = DomainConfigStore.class.getDeclaredField("instance");   // kept per process
        store.setAccessible(true);
        store.set(null, null);

        // once: opens, and the next request asks again
        choose(ask(SHOP, "shopapp://item?id=1"), R.id.oauth_once);
        assertEquals(Intent.ACTION_VIEW + " shopapp://item?id=1", opened());
        // cancel: opens nothing
        choose(ask(SHOP, "shopapp://item?id=1"), R.id.oauth_cancel);
        assertNull(opened());

        // always: opens now and from then on without asking
        choose(ask(SHOP, "shopapp://item?id=1"), R.id.oauth_always);
        assertEquals(Intent.ACTION_VIEW + " shopapp://item?id=1", opened());
        assertNull(ask(SHOP, "shopapp://item?id=2"));
        assertEquals(Intent.ACTION_VIEW + " shopapp://item?id=2", opened());

        // never: another app on the same host neither opens nor asks again; "always" is kept
        choose(ask(SHOP, "payapp://pay?order=7"), R.id.oauth_no);
        assertNull(opened());
        assertNull(ask(SHOP, "payapp://pay?order=8"));
        assertNull(opened());
        assertNull(ask("http://m.shop.example/", "shopapp://cart"));
        assertEquals(Intent.ACTION_VIEW + " shopapp://cart", opened());

        // another host decides for itself
        assertNotNull(ask("https://news.example/a", "payapp://pay?order=9"));
    }
}
