package com.dalneRen.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import com.dalneRen.ResourceIds;
import com.dalneRen.config.UpdateConfig;
import com.dalneRen.storage.ApkStorage;
import com.dalneRen.storage.UpdateStore;
import com.dalneRen.updateapp.DownloadNewService;
import com.dalneRen.view.DownloadSizeDialog;
import com.dalneRen.view.InstallDialog;
import com.dalneRen.view.UpdateProgressDialog;
import com.tormetra.publiccode.CoreTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    private final byte[] apk = new byte[90000];
    private Activity activity;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StubServer.start();
        new java.util.Random(5).nextBytes(apk);
        server.putFile("qpbrowser-2.0.apk", apk);
        CoreTestSupport.newProcess(activity, server.baseUrl());
        DownloadNewService.isIdle = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void network(boolean wifi) {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static Button confirm(Dialog dialog) {
        return dialog.findViewById(ResourceIds.getViewId(dialog.getContext(), "update_confirm"));
    }

    private void assertInstallerOpened() {
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aNewerVersionOnWifiIsDownloadedSilentlyThenOfferedForInstall() throws Exception {
        network(true);
        new AppUpdater(activity, 0, 1, null).checkUpdate();
        CoreTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
        StubServer.Recorded check = server.requests("/ProductManager/Service/openadvt.asmx/checknewversion").get(0);
        assertEquals(activity.getPackageName(), check.param("pkgname"));
        assertEquals("1", check.param("versioncode"));

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(0, service.getIntExtra("opType", -1));
        Robolectric.buildService(DownloadNewService.class, service).create().startCommand(0, 1);
        CoreTestSupport.waitFor(() -> UpdateStore.getState(activity) == 1 && DownloadNewService.isIdle);
        assertArrayEquals(apk, Files.readAllBytes(new File(ApkStorage.getApkPath(activity, "2.0")).toPath()));
        // the badge answers what the check stored
        assertEquals("2.0", UpdateConfig.getRemoteVersion(activity));
        assertEquals(1, UpdateConfig.getUpdateSwitch(activity));

        new AppUpdater(activity, 0, 1, null).checkUpdate();   // the APK is complete now
        CoreTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InstallDialog);
        confirm(ShadowDialog.getLatestDialog()).performClick();
        assertInstallerOpened();
    }

    @Test
    public void aForcedUpdateAsksOnMobileDataThenDownloadsWithProgress() throws Exception {
        network(false);
        server.setData("update.mustupdate", "true");
        new AppUpdater(activity, 0, 1, null).checkUpdate();
        CoreTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateProgressDialog);
        UpdateProgressDialog progress = (UpdateProgressDialog) ShadowDialog.getLatestDialog();

        confirm(progress).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadSizeDialog);
        confirm(ShadowDialog.getLatestDialog()).performClick();
        CoreTestSupport.waitFor(() -> "立即安装".contentEquals(confirm(progress).getText()));
        assertArrayEquals(apk, Files.readAllBytes(new File(ApkStorage.getApkPath(activity, "2.0")).toPath()));
        assertInstallerOpened();
    }

    @Test
    public void noNewerVersionOrAFailedCheckShowsNothing() throws Exception {
        server.setData("update.versioncode", "1");
        new AppUpdater(activity, 0, 1, null).checkUpdate();
        CoreTestSupport.waitFor(() -> !server.requests("/ProductManager/Service/openadvt.asmx/checknewversion").isEmpty());
        CoreTestSupport.newProcess(activity, "http://127.0.0.1:1");
        new AppUpdater(activity, 0, 1, null).checkUpdate();
        Thread.sleep(300);
        CoreTestSupport.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(0, UpdateConfig.getUpdateSwitch(activity));
    }
}
