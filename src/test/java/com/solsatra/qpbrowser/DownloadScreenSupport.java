package com.solsatra.qpbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.database.DatabaseHelper;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.tc.lib.core.DownloadManager2;
import com.tc.lib.core.DownloadService;
import com.tormetra.publiccode.CoreTestSupport;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The downloads tests' start: README's start on a phone with storage and the download service. */
final class DownloadScreenSupport {

    /**
     * A new process: storage mounted, the LAUNCHER intent, the privacy dialog agreed, permissions
     * granted, and the download service bound as Android binds it. Returns the browser screen.
     */
    static ActivityController<BrowserActivity> start(StubServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.newProcess(app, server.baseUrl());
        set(AdblockHelper.get(), AdblockHelper.class, "provider", null);     // per process
        set(null, app.database.DatabaseManager.class, "instance", null);     // the splash opens it
        DownloadManager2.getInstance().release();                            // an earlier service's
        // an earlier test's storage, as a new process would not have it
        AppConstants.sdcardPath = Environment.getExternalStorageDirectory() + File.separator;
        AppConstants.tempPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(com.tormetra.publiccode.R.id.privacy_protocol_dialog_sure).performClick();
        CoreTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // the splash has set up storage; the service now opens its records there
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        idle();
        return browser;
    }

    /**
     * Ends the test's process: its screens closed, the service's worker stopped, and the download
     * records left where a new process looks for them (the splash had moved them to this test's
     * storage).
     */
    static void end(ActivityController<?>... screens) throws Exception {
        for (ActivityController<?> screen : screens) {
            if (screen != null) screen.pause().stop().destroy();
        }
        DownloadManager2.getInstance().release();
        set(null, app.database.DatabaseManager.class, "instance", null);
        set(null, DatabaseHelper.class, "dbName", "file.db");
    }

    static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Lets the main looper and the app's threads run a while. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The shown dialog that holds the view id, or null. */
    static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().getDecorView().findViewById(id) != null) return dialog;
        }
        return null;
    }

    /** The texts of the shown text views under root, in order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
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

    private DownloadScreenSupport() {
    }
}
