package com.solsatra.qpbrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.media.cache.VideoDownloadManager;
import com.solsatra.qpbrowser.core.controller.BrowserController2;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.database.RecordDbHelper;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.share.MessageDispatcher;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.webViewVideo.db.VideoDbManager;
import com.solsatra.qpbrowser.webViewVideo.storage.ConfigurationHelper;
import com.tc.lib.core.DownloadManager2;
import com.tc.lib.core.DownloadService;
import com.tormetra.publiccode.CoreTestSupport;
import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;
import com.tormetra.publiccode.util.ConfigPrefs;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.database.DatabaseHelper;
import app.download.AppPaths;
import server.StubServer;

/**
 * The browser tests' start: a new process (the app keeps its databases, storage paths and start
 * gate in statics, which outlive a test), README's start (StartApp) from the LAUNCHER intent, and
 * the views, dialogs and controller of the screens it shows.
 */
public final class BrowserTestSupport {

    /** This test's app (Robolectric makes one for each test). */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new process pointed at serverBaseUrl (null: none set), before its splash has run: the
     * core's statics (CoreTestSupport.newProcess), the record, video, download and book databases,
     * the ad-block engine, the download service's worker, the video downloader's listeners, the
     * storage paths and the start gate as a process starts with them. storageMounted mounts the
     * phone's shared storage (Robolectric's phone has none).
     */
    static Application newProcess(String serverBaseUrl, boolean storageMounted) throws Exception {
        Application app = app();
        if (storageMounted) ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CoreTestSupport.newProcess(app, serverBaseUrl);
        // an earlier test's storage, as a new process would not have it
        AppPaths.storageRoot = AppConstants.sdcardPath = Environment.getExternalStorageDirectory() + File.separator;
        AppConstants.appDirPath = AppConstants.downloadDirPath = AppConstants.tempPath =
                AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
        AppConstants.tempImagePath = AppConstants.sdcardPath + "temp.png";
        AppConstants.packageNameKey = "packagename";
        DatabaseManager.getInstance().close();
        for (Object manager : new Object[]{DatabaseManager.getInstance(), VideoDbManager.getInstance()}) {
            set(manager, "helper", null);
            set(manager, "database", null);
        }
        set(RecordDbHelper.class, "dbName", "record.db");
        set(app.database.DatabaseManager.class, "instance", null);   // the splash opens it
        set(DatabaseHelper.class, "dbName", "file.db");
        set(BookDatabaseHelper.class, "instance", null);
        set(ServerConfig.class, "instance", null);
        set(MessageDispatcher.class, "instance", null);
        set(AdblockHelper.get(), "provider", null);                  // the engine is per process
        DownloadManager2.getInstance().release();                    // an earlier service's worker
        Field listeners = VideoDownloadManager.class.getDeclaredField("listeners");   // an ended test's screens listen no more
        listeners.setAccessible(true);
        ((List<?>) listeners.get(VideoDownloadManager.getInstance())).clear();
        set(BrowserUtils.class, "lastClickTime", 0L);                // an earlier test's tap is no repeat
        FictionConfig.windowMode = false;
        AppConstants.appInitialized = false;
        return app;
    }

    /**
     * What the splash sets up, without its screens: the record and video databases open and the
     * start gate passed; when storageRefused (state 2), the app's files in its own external folder
     * (newProcess mounts the storage). Returns the record database's dao.
     */
    static HistoryDao setUpAsSplash(boolean storageRefused) throws Exception {
        Application app = app();
        if (storageRefused) {
            ConfigPrefs.setStoragePermission(app, 2);
            AppPaths.storageRoot = AppConstants.sdcardPath = app.getExternalFilesDir("") + File.separator;
            AppConstants.appDirPath = AppConstants.downloadDirPath =
                    AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
            AppConstants.tempImagePath = AppConstants.sdcardPath + "temp.png";
            new File(AppConstants.appDirPath).mkdirs();
        }
        DatabaseManager.init(new RecordDbHelper(app));
        VideoDbManager.init(new ConfigurationHelper(app));
        AppConstants.appInitialized = true;
        return new HistoryDao(DatabaseManager.getInstance().getDatabase(), app);
    }

    /**
     * README's start in a new process pointed at server (url the LAUNCHER intent's extra, or
     * null). With downloads, on a phone with its storage mounted and the download service bound.
     * Returns the browser screen.
     */
    static ActivityController<BrowserActivity> start(StubServer server, String url, boolean downloads) throws Exception {
        newProcess(server.baseUrl(), downloads);
        return launch(url, downloads);
    }

    /**
     * The start in this process (after newProcess, or again after an earlier start): permissions
     * granted, the LAUNCHER intent, the privacy dialog agreed when it shows, and the browser the
     * splash starts; with downloadService, the download service bound as Android binds it.
     */
    static ActivityController<BrowserActivity> launch(String url, boolean downloadService) throws Exception {
        Application app = app();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ActivityController<SplashActivity> splash = splash(url);
        Dialog privacy = dialogWith(R.id.privacy_protocol_dialog_sure);
        if (privacy != null) {
            privacy.findViewById(R.id.privacy_protocol_dialog_sure).performClick();
            idle(25);
        }
        if (downloadService) {
            // the splash sets up storage before it starts the browser; the service opens its records there
            CoreTestSupport.waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
            DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, DownloadService.class), service.onBind(null));
        }
        return follow(splash);
    }

    /**
     * Taps the launcher icon (url as the intent's extra, or null): the splash, with its privacy
     * dialog when it shows one.
     */
    static ActivityController<SplashActivity> splash(String url) throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (url != null) launcher.putExtra("url", url);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        idle(25);
        return splash;
    }

    /** Starts the activity the splash started (BrowserActivity) as Android would; a finished splash is stopped. */
    static ActivityController<BrowserActivity> follow(ActivityController<SplashActivity> splash) throws Exception {
        Activity activity = splash.get();
        CoreTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || !BrowserActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the splash started " + next);
        }
        if (activity.isFinishing()) splash.pause().stop().destroy();
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, next).setup();
        idle(25);
        return browser;
    }

    /** BrowserActivity as the splash starts it (intent may carry "url"), without the splash. */
    static BrowserActivity startBrowser(Intent intent) throws Exception {
        // a phone's screen is in touch mode once tapped: a view that loses focus gives it to no other
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        idle(40);
        return browser;
    }

    /**
     * Ends the test's process: its screens closed, and the statics (the download service's worker,
     * the download records' place, ...) left as a new process finds them.
     */
    static void end(ActivityController<?>... screens) throws Exception {
        for (ActivityController<?> screen : screens) {
            if (screen != null) screen.pause().stop().destroy();
        }
        newProcess(null, false);
    }

    /** The browser's controller (its tabs and pages). */
    static BrowserController2 controller(BrowserActivity browser) throws Exception {
        Field field = BrowserActivity.class.getDeclaredField("controller");
        field.setAccessible(true);
        return (BrowserController2) field.get(browser);
    }

    /** The browser's ui controller (its dialogs and menus). */
    static BrowserUiController ui(BrowserActivity browser) throws Exception {
        return (BrowserUiController) controller(browser).getView();
    }

    /** Runs the main looper rounds times, 20 ms apart, for the app's threads' answers (25: half a second). */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until root shows each of the texts, then asserts that it does. */
    static void assertShows(View root, String... texts) throws InterruptedException {
        List<String> wanted = List.of(texts);
        CoreTestSupport.waitUntil(() -> texts(root).containsAll(wanted));
        assertTrue(texts(root).toString(), texts(root).containsAll(wanted));
    }

    /** The visible texts under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, null)) texts.add(view.getText().toString());
        return texts;
    }

    /** The visible text views under root, those showing text only (all with text when text is null). */
    static List<TextView> views(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && (text == null || text.contentEquals(((TextView) view).getText()))) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** Whether the view is shown with its top on the screen, not slid above it. */
    static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return view.isShown() && at[1] >= 0;
    }

    /** The first view of the type under root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown dialog that holds the view id, or null. */
    static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().getDecorView().findViewById(id) != null) return dialog;
        }
        return null;
    }

    /** A request of the page, as the web view hands it to its client. */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Where the download screens look for a downloaded file. */
    static File downloaded(String name) {
        File dir = new File(AppConstants.sdcardPath + AppConstants.appFolderName, AppConstants.packageNameKey);
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Sets the field of target (an instance, or a class for its static field). */
    private static void set(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    private BrowserTestSupport() {
    }
}
