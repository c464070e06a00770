package com.solsatra.qpbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;

import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.database.RecordDbHelper;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.tormetra.publiccode.CoreTestSupport;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;

import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import server.StubServer;

/** Starts the app as README's start does (StartApp) and finds the page a tab shows. */
public final class BrowserTestSupport {

    /**
     * A new process pointed at server: the LAUNCHER intent (url as its extra), the privacy dialog
     * agreed, the permissions granted, each started activity followed and each finished one
     * stopped as Android would. Returns the browser screen.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<BrowserActivity> start(StubServer server, String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.newProcess(app, server.baseUrl());
        Field provider = AdblockHelper.class.getDeclaredField("provider");   // the engine is per process
        provider.setAccessible(true);
        provider.set(AdblockHelper.get(), null);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (url != null) next.putExtra("url", url);
        ActivityController<? extends Activity> controller = null;
        for (int i = 0; next != null && i < 4; i++) {
            controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View agree = dialog == null ? null : dialog.findViewById(com.tormetra.publiccode.R.id.privacy_protocol_dialog_sure);
            if (agree != null && dialog.isShowing()) {
                agree.performClick();
                idle();
            }
            Activity activity = controller.get();
            next = shadowOf(activity).getNextStartedActivity();
            if (activity.isFinishing()) controller.pause().stop().destroy();
        }
        return (ActivityController<BrowserActivity>) controller;
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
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

    private BrowserTestSupport() {
    }


    /** The core's statics reset, the record database fresh and open, the start-up gate passed. */
    public static HistoryDao newProcess(Context context, String serverBaseUrl) throws Exception {
        CoreTestSupport.newProcess(context, serverBaseUrl);
        DatabaseManager.getInstance().close();
        set(DatabaseManager.getInstance(), DatabaseManager.class, "helper", null);
        set(null, RecordDbHelper.class, "dbName", "record.db");
        set(null, BookDatabaseHelper.class, "instance", null);
        DatabaseManager.init(new RecordDbHelper(context));
        AppConstants.appInitialized = true;
        set(null, BrowserUtils.class, "lastClickTime", 0L);   // an earlier test's tap is no repeat
        return new HistoryDao(DatabaseManager.getInstance().getDatabase(), context);
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
