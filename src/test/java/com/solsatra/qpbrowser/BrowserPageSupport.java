package com.solsatra.qpbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solsatra.qpbrowser.core.controller.BrowserController2;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.RecordDbHelper;
import com.solsatra.qpbrowser.share.MessageDispatcher;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.tormetra.publiccode.CoreTestSupport;
import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;
import com.tormetra.publiccode.util.ConfigPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Shared by the photo, reader, scan and share tests: a fresh process set up as the splash leaves it
 * when storage was refused (state 2: the app's files in its own external folder), then the browser.
 */
final class BrowserPageSupport {

    static Application newProcess(String serverBaseUrl) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.newProcess(app, serverBaseUrl);
        DatabaseManager.getInstance().close();
        set(DatabaseManager.getInstance(), DatabaseManager.class, "helper", null);
        set(null, RecordDbHelper.class, "dbName", "record.db");
        set(null, BookDatabaseHelper.class, "instance", null);
        set(null, MessageDispatcher.class, "instance", null);
        DatabaseManager.init(new RecordDbHelper(app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigPrefs.setStoragePermission(app, 2);
        AppConstants.sdcardPath = app.getExternalFilesDir("") + File.separator;
        AppConstants.appDirPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
        AppConstants.tempImagePath = AppConstants.sdcardPath + "temp.png";
        new File(AppConstants.appDirPath).mkdirs();
        AppConstants.appInitialized = true;
        FictionConfig.windowMode = false;
        return app;
    }

    /** BrowserActivity as the splash starts it (intent may carry "url"). */
    static BrowserActivity startBrowser(Intent intent) throws Exception {
        // a phone's screen is in touch mode once tapped: a view that loses focus gives it to no other
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        idle(40);
        return browser;
    }

    static BrowserController2 controller(BrowserActivity browser) throws Exception {
        Field field = BrowserActivity.class.getDeclaredField("controller");
        field.setAccessible(true);
        return (BrowserController2) field.get(browser);
    }

    static BrowserUiController ui(BrowserActivity browser) throws Exception {
        return (BrowserUiController) controller(browser).getView();
    }

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private BrowserPageSupport() {
    }
}
