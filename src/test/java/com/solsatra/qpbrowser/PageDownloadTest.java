/*
 * Drives a page download end to end under Robolectric, with a stub server serving the files. The
 * browser starts on simulated mobile data, and the test feeds a file to the tab's download
 * listener so the confirmation dialog appears. The first file is held until a Wi-Fi connectivity
 * broadcast releases it, and the test waits for the finished notification and checks the bytes on
 * disk. Then the download folder is switched through the settings chooser, and the second file
 * must land under the card path instead. Steps share static fields such as AppConstants.timeW and
 * BrowserApplication.savedResult, so their order matters.
 */
package com.solsatra.qpbrowser;

import static com.solsatra.qpbrowser.BrowserTestSupport.dialogWith;
import static com.solsatra.qpbrowser.BrowserTestSupport.find;
import static com.solsatra.qpbrowser.BrowserTestSupport.idle;
import static com.solsatra.qpbrowser.BrowserTestSupport.texts;
import static com.tormetra.publiccode.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.solsatra.qpbrowser.utils.AppConstants;
import com.tc.lib.core.DownloadManager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PageDownloadTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, and
     * tearDown's stop pairs with this start.
     */
    private final StubServer server = StubServer.start();
    private ActivityController<BrowserActivity> browser;

    @After
    public void tearDown() throws Exception {
        BrowserTestSupport.end(browser);
        server.stop();
    }

    /** The page asks to download a file, as the web view hands it to the tab's listener. */
    private Dialog pageDownloads(Activity activity, String name, long size) throws Exception {
        // Finds the page's WebView in the activity's view tree; Robolectric's shadow exposes the
        // DownloadListener the tab set on it, which is invoked here as the web view would.
        WebView page = find(activity.getWindow().getDecorView(), WebView.class);
        // The URL points at the server's /files/ path for the name, and the attachment disposition
        // carries the file name. The size argument is the content length that the dialog turns
        // into a size text.
        shadowOf(page).getDownloadListener().onDownloadStart(server.baseUrl() + "/files/" + name, "Mozilla/5.0",
                "attachment; filename=" + name, "text/plain", size);
        // Runs pending work so the dialog is showing before it is looked up.
        idle(10);
        // Returns the dialog that holds btn_top; the test clicks its btn_bottom to hold the first
        // file and its btn_top to start the second at once.
        return dialogWith(R.id.btn_top);
    }

    /** The service's "download finished" notification of the file, or null. */
    private static Notification finished(NotificationManager notifications, String name) {
        // Goes through every posted notification; a match needs a non-null title and a text equal
        // to the file name, so any notification without a title or with other text is passed over.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (n.extras.getCharSequence(Notification.EXTRA_TITLE) != null
                    && name.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT))) return n;
        }
        // Null lets waitFor keep polling until the service posts the notification.
        return null;
    }

    @Test
    public void aPageDownloadWaitsForWifiAndLandsInTheChosenFolder() throws Exception {
        // 1572864 bytes is 1.5 * 1024 * 1024, which the dialog shows as 1.50M; the content is all
        // zeros, and only the length is checked later.
        server.putFile("notes.txt", new byte[1572864]);
        server.putFile("later.txt", new byte[2048]);
        browser = BrowserTestSupport.start(server, null, true);   // Robolectric's phone: mobile data
        BrowserActivity activity = browser.get();

        // On mobile data the dialog warns of the cost; "wait for Wi-Fi" keeps the file from loading
        Dialog dialog = pageDownloads(activity, "notes.txt", 1572864);
        // The size text appears twice: once on its own line and once inside the mobile-data
        // warning.
        assertEquals(Arrays.asList("notes.txt", "1.50M", "当前为非WIFI网络，下载会耗费1.50M流量，确认下载吗？",
                "立即下载", "等待WIFI时下载", "取消"), texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.btn_bottom).performClick();
        idle(10);
        // A count of zero shows the task was held back, not queued in DownloadManager2.
        assertEquals(0, DownloadManager2.getInstance().getTotalCount());   // the service holds nothing yet
        // The default download folder is under the shared storage path, in a folder named after
        // the package.
        File home = new File(AppConstants.sdcardPath + "haowangzhi/" + activity.getPackageName());

        // Wi-Fi comes up: the held task loads into the app's folder
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Robolectric's ConnectivityManager shadow now reports a connected Wi-Fi network to any
        // lookup of that type.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // waitFor polls the real clock, so this step costs about three seconds of wall time.
        waitFor(() -> System.currentTimeMillis() - AppConstants.timeW > 3000);   // the start's own resume is past
        // The broadcast also carries the Wi-Fi info as its network extra, as the legacy
        // connectivity broadcast does.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        waitFor(() -> finished(notifications, "notes.txt") != null);
        // The full length on disk shows the whole file arrived in the default folder.
        assertEquals(1572864, new File(home, "notes.txt").length());
        // the service's notification opens the download manager
        assertEquals(DownloadManagerActivity.class.getName(),
                shadowOf(finished(notifications, "notes.txt").contentIntent).getSavedIntent().getComponent().getClassName());

        // The settings' folder chooser picks the SD card (the storage scan's card), where the next file lands
        BrowserApplication.savedCount = 100;
        // Both are static fields of the application that the chooser reads as the storage scan's
        // outcome. savedResult names a directory under the app's external files dir, which the
        // chooser then offers as the card.
        BrowserApplication.savedResult = activity.getExternalFilesDir("card").getPath();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_download_position).performClick();
        // The chooser is built from the intent the settings row started, so it gets the same
        // extras.
        Activity chooser = Robolectric.buildActivity(DownloadPositionActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // subList(1, 3) skips the screen's first text and keeps the two storage labels.
        assertEquals(Arrays.asList("手机存储", "SD卡"), texts(chooser.findViewById(R.id.dpa_internal_stor).getRootView())
                .subList(1, 3));
        chooser.findViewById(R.id.dpa_extnl_stor).performClick();
        pageDownloads(activity, "later.txt", 2048).findViewById(R.id.btn_top).performClick();
        // On the chosen root, downloads go to Android/data/<package>/files/Download.
        File card = new File(BrowserApplication.savedResult + "/Android/data/" + activity.getPackageName() + "/files/Download/later.txt");
        waitFor(() -> finished(notifications, "later.txt") != null);
        assertEquals(2048, card.length());
        // The second file must not also show up in the default folder.
        assertFalse(new File(home, "later.txt").exists());
    }
}
