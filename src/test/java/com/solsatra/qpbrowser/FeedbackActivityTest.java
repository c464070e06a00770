/*
 * Robolectric check of the feedback web page. The activity loads a feedback URL that carries the
 * device and user ids, the package name and the page the user came from. Its toApp JavaScript
 * bridge acts only while the loaded feedback URL is the page in the view. The flag and the toast
 * are checked both for another site and for the feedback page.
 */
package com.solsatra.qpbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void thePageGetsTheUsersIdsAndOnlyItReachesTheApp() {
        // The user id is stored before the activity starts, so it appears in the URL the page
        // loads.
        ConfigPrefs.setNameUserId(context, "u-7");
        // as the menu's feedback entry opens it
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent().putExtra("currentUrl", "http://news.example/a?b=1")).setup().get();
        WebView page = feedback.findViewById(R.id.feedback_webView);
        String url = shadowOf(page).getLastLoadedUrl();
        Uri asked = Uri.parse(url);
        // The host comes from the configured feedback URL; the query adds the ids below.
        assertEquals(Uri.parse(ConfigPrefs.getFeedbackUrl(context)).getHost(), asked.getHost());
        // userid is the device id with the channel code appended directly, with no separator.
        assertEquals(DeviceUtils.getDeviceId2(context) + DeviceUtils.getChannelCode(context), asked.getQueryParameter("userid"));
        assertEquals("u-7", asked.getQueryParameter("browseruserid"));
        assertEquals(context.getPackageName(), asked.getQueryParameter("packagename"));
        assertEquals("http://news.example/a?b=1", asked.getQueryParameter("recentlyurl"));

        // the page's script calls toApp; another site opened in the view is not heard
        FeedbackActivity.JsBridge toApp = (FeedbackActivity.JsBridge) shadowOf(page).getJavascriptInterface("toApp");
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Starting another site's page makes the bridge calls that follow have no effect: no
        // feedback flag and no toast.
        client.onPageStarted(page, "https://other.example/feedback.html", null);
        toApp.setFeedbackState();
        toApp.goMiniProgram("wx-app", "gh-origin");
        assertFalse(PreferenceStore.isFeedback(context));
        assertNull(ShadowToast.getLatestToast());

        // Back on the loaded feedback URL, the same calls take effect.
        client.onPageStarted(page, url, null);
        toApp.setFeedbackState();
        toApp.goMiniProgram("wx-app", "gh-origin");
        assertTrue(PreferenceStore.isFeedback(context));
        // goMiniProgram shows a toast saying that WeChat is not installed on the device when it
        // cannot find the app.
        assertEquals("您的设备未安装微信", ShadowToast.getTextOfLatestToast());
    }
}
