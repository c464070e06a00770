package com.solsatra.qpbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.webViewVideo.db.VideoDbManager;
import com.tormetra.publiccode.CoreTestSupport;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** The app started as README's start does it: the LAUNCHER intent, the splash, then the browser. */
final class AppRun {

    static final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new process on a phone with its shared storage mounted: the app keeps its databases,
     * settings and start gate in statics.
     */
    static void newProcess(StubServer server) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CoreTestSupport.newProcess(app, server.baseUrl());
        for (Object manager : new Object[]{DatabaseManager.getInstance(), VideoDbManager.getInstance()}) {
            set(manager, "helper", null);
            set(manager, "database", null);
        }
        set(app.database.DatabaseManager.class, "instance", null);
        set(BookDatabaseHelper.class, "instance", null);
        set(ServerConfig.class, "instance", null);
        AppConstants.appInitialized = false;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    /** Taps the launcher icon: the splash, with its privacy dialog when it shows one. */
    static ActivityController<SplashActivity> splash() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        idle();
        return splash;
    }

    /** The privacy dialog on top, or null. */
    static Dialog privacyDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && dialog.findViewById(R.id.privacy_protocol_dialog_sure) != null ? dialog : null;
    }

    /** Starts the activity the splash started (BrowserActivity) as Android would. */
    static ActivityController<BrowserActivity> follow(Activity splash) throws Exception {
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !BrowserActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the splash started " + next);
        }
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, next).setup();
        idle();
        return browser;
    }

    /** The whole start of an agreed, permitted app. */
    static ActivityController<BrowserActivity> start() throws Exception {
        ActivityController<SplashActivity> splash = splash();
        Dialog dialog = privacyDialog();
        if (dialog != null) {
            dialog.findViewById(R.id.privacy_protocol_dialog_sure).performClick();
            idle();
        }
        return follow(splash.get());
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The visible texts under root, in drawing order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, null)) texts.add(view.getText().toString());
        return texts;
    }

    /** The visible text views under root, those showing text only (all when text is null). */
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

    private AppRun() {
    }
}
