/*
 * Follows the app's start from the splash to the browser. The stub server belongs to the test
 * instance and is stopped after each test. configRequests picks out the server's recorded requests
 * whose "type" is "5", the settings request. The first test is one ordered story: refusing the
 * privacy dialog, agreeing, granting permissions, the checks of the set-up, the browser's home
 * page and a second start. Later steps depend on the consent and settings stored by earlier ones.
 * The second test starts the browser on an address and opens and closes the address input over it.
 */
package com.solsatra.qpbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.utils.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A field initializer, so each test method gets its own running server.
     */
    private final StubServer server = StubServer.start();

    @After
    public void stop() {
        server.stop();
    }

    private List<StubServer.Recorded> configRequests() {
        // Only requests with the parameter type=5 count; a second start must not add one.
        return server.requests().stream().filter(r -> "5".equals(r.param("type"))).collect(Collectors.toList());
    }

    @Test
    public void consentPermissionsAndSetUpLeadToTheHomePage() throws Exception {
        // The server's answer to the settings request; its location must end up as the stored
        // current city.
        server.setData("appsettings.5", "{\"state\":1,\"location\":\"杭州\"}");
        BrowserTestSupport.newProcess(server.baseUrl(), true);

        // Refusing the privacy dialog closes the splash, and nothing else starts
        ActivityController<SplashActivity> splash = BrowserTestSupport.splash(null);
        // dialogWith finds the dialog that holds the agree button, and the test presses that
        // dialog's exit button instead.
        BrowserTestSupport.dialogWith(R.id.privacy_protocol_dialog_sure).findViewById(R.id.privacy_protocol_dialog_exit).performClick();
        assertTrue(splash.get().isFinishing());
        // Null means the splash started no activity before finishing.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // The next start asks again; agreeing asks Android for storage and phone
        splash = BrowserTestSupport.splash(null);
        // The dialog comes back because refusing stored no consent.
        Dialog dialog = BrowserTestSupport.dialogWith(R.id.privacy_protocol_dialog_sure);
        assertNotNull("asked again", dialog);
        dialog.findViewById(R.id.privacy_protocol_dialog_sure).performClick();
        BrowserTestSupport.idle(25);
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        // Robolectric records the permission request as a started activity with this action, and
        // the splash goes no further until the result is handed in.
        assertEquals("waits for Android's answer", PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(splash.get()).getNextStartedActivity().getAction());
        shadowOf(BrowserTestSupport.app()).grantPermissions(request.requestedPermissions);
        // new int[3] holds three zeros, which is PERMISSION_GRANTED for each of the three
        // permissions. The grant above makes the app's own checks agree with this result.
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        BrowserTestSupport.idle(25);

        // Set-up: folders and the record database on the shared storage, the server's answer kept
        String root = Environment.getExternalStorageDirectory() + File.separator + "haowangzhi" + File.separator;
        // The app's folder is made on the external storage directory.
        assertTrue(new File(root).isDirectory());
        // The record database lives under the package's hidden .Db folder inside that root.
        assertEquals(root + BrowserTestSupport.app().getPackageName() + "/.Db/record.db", DatabaseManager.getInstance().getDatabase().getPath());
        // The first settings request carries the package, version, channel and getlocation=1.
        StubServer.Recorded config = configRequests().get(0);
        assertEquals(Arrays.asList("com.solsatra.qpbrowser", "1.0", "official", "1"), Arrays.asList(
                config.param("PackageName"), config.param("Version"), config.param("Channel"), config.param("getlocation")));
        assertEquals("杭州", PreferenceStore.getCurrentCity(BrowserTestSupport.app()));

        // The browser opens on the home page with its sites
        BrowserActivity browser = BrowserTestSupport.follow(splash).get();
        // The visible texts of the browser's window must include the home page's site entries.
        List<String> texts = BrowserTestSupport.texts(browser.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("百度", "搜狗", "网址大全")));
        // its title bar is on screen, and a tap on its field opens the address input there
        assertTrue(BrowserTestSupport.onScreen(browser.findViewById(R.id.search)));
        assertTrue(BrowserTestSupport.onScreen(browser.findViewById(R.id.home_qrcode)));
        browser.findViewById(R.id.search).performClick();
        BrowserTestSupport.idle(25);
        assertTrue(BrowserTestSupport.onScreen(browser.findViewById(R.id.url_bar_input)));
        // Finished, so that the next splash starts on its own.
        browser.finish();

        // A second start skips the dialog, and this version's approval is not asked again
        splash = BrowserTestSupport.splash(null);
        // Consent is remembered, so no privacy dialog appears this time.
        assertNull(BrowserTestSupport.dialogWith(R.id.privacy_protocol_dialog_sure));
        BrowserTestSupport.follow(splash);
        // Still one settings request: the second start does not send it again.
        assertEquals(1, configRequests().size());
    }

    @Test
    public void aStartWithAnAddressShowsItsPageUnderTheTitleBar() throws Exception {
        // Starts the browser directly on the address; false is passed on to
        // BrowserTestSupport.start.
        BrowserActivity browser = BrowserTestSupport.start(server, "https://example.com/x", false).get();
        WebView page = BrowserTestSupport.find(browser.getWindow().getDecorView(), WebView.class);
        // The web view found on screen last loaded the address given at start.
        assertEquals("https://example.com/x", shadowOf(page).getLastLoadedUrl());
        View title = browser.findViewById(R.id.url_bar_title);
        assertTrue(BrowserTestSupport.onScreen(title));
        // isShown is false while the input screen is absent or hidden.
        assertFalse("no input screen over the page", browser.findViewById(R.id.url_bar_input).isShown());

        // A tap on the title opens the input screen; back closes it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // In touch mode, focusing the title stands for a tap on it, which opens the input screen.
        title.requestFocus();
        BrowserTestSupport.idle(25);
        assertTrue(BrowserTestSupport.onScreen(browser.findViewById(R.id.url_bar_input)));
        // Back reaches the activity's onKeyDown; it closes the input screen and leaves the title
        // on screen.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        BrowserTestSupport.idle(25);
        assertFalse(browser.findViewById(R.id.url_bar_input).isShown());
        assertTrue(BrowserTestSupport.onScreen(title));
    }
}
