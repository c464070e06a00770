package com.solsatra.qpbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tormetra.publiccode.CoreTestSupport;
import com.tormetra.publiccode.util.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/**
 * README's start: the app as Android runs it, with Robolectric as the host. It starts the stub
 * server and points the app's server setting at it, starts the LAUNCHER intent (with -Durl=...
 * as its "url" extra), agrees to the privacy dialog and grants the permissions as a user would,
 * follows each activity that is started, and prints and saves (target/start/*.png) each screen.
 * Not part of the test suite: run it with `mvn -q test -Dtest=StartApp [-Durl=...]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File out = new File("target/start");
    private int shot;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ConfigPrefs.putConfigString(app, "serverbaseurl", server.baseUrl());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        out.mkdirs();

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String url = System.getProperty("url");
        if (url != null && !url.isEmpty()) next.putExtra("url", url);
        for (int i = 0; next != null && i < 8; i++) {
            Activity activity = (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            BrowserTestSupport.idle(50);
            show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
                View agree = dialog.findViewById(com.tormetra.publiccode.R.id.privacy_protocol_dialog_sure);
                if (agree != null) agree.performClick();
                BrowserTestSupport.idle(50);
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
        server.stop();
    }

    /** Prints the screen's visible texts and saves its picture. */
    private void show(String name, View root) throws Exception {
        CoreTestSupport.layout(root, 1080, 1920);
        System.out.println("== " + name + ": " + BrowserTestSupport.texts(root));
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, (++shot) + "-" + name.replace(' ', '-') + ".png");
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("   saved " + png.getPath());
    }
}
