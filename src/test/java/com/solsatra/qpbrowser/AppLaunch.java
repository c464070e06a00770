package com.solsatra.qpbrowser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormetra.publiccode.CoreTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Starts the app as README's start (StartApp) does, in a new process pointed at the stub server. */
final class AppLaunch {

    /**
     * The LAUNCHER intent, the privacy dialog agreed and the permissions granted, each started
     * activity followed (a finished one is stopped as Android would); url is the intent's extra.
     * Returns the browser screen.
     */
    @SuppressWarnings("unchecked")
    static ActivityController<BrowserActivity> start(StubServer server, String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.newProcess(app, server.baseUrl());
        Field helper = com.solsatra.qpbrowser.database.DatabaseManager.class.getDeclaredField("helper");
        helper.setAccessible(true);   // the record database of this process, not an earlier test's
        com.solsatra.qpbrowser.database.DatabaseManager.getInstance().close();
        helper.set(com.solsatra.qpbrowser.database.DatabaseManager.getInstance(), null);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (url != null) next.putExtra("url", url);
        while (true) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            Activity activity = controller.get();
            if (activity instanceof BrowserActivity) {
                idle();
                return (ActivityController<BrowserActivity>) controller;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View agree = dialog == null ? null : dialog.findViewById(com.tormetra.publiccode.R.id.privacy_protocol_dialog_sure);
            if (agree != null && dialog.isShowing()) agree.performClick();
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(activity + " started nothing", next);
            if (activity.isFinishing()) controller.pause().stop().destroy();
        }
    }

    /** Half a second of the main looper, for answers already on their way. */
    static void idle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds or 30 s have passed (a busy machine is slow). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until root shows each of the texts, then asserts that it does. */
    static void assertShows(View root, String... texts) throws InterruptedException {
        List<String> wanted = List.of(texts);
        waitFor(() -> texts(root).containsAll(wanted));
        assertTrue(texts(root).toString(), texts(root).containsAll(wanted));
    }

    /** The visible texts under root, in layout order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private AppLaunch() {
    }
}
