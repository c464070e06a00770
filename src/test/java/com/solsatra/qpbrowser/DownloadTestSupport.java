package com.solsatra.qpbrowser;

import android.app.Application;
import android.os.Environment;

import com.media.cache.VideoDownloadManager;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.webViewVideo.db.VideoDbManager;
import com.tormetra.publiccode.CoreTestSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import app.database.DatabaseHelper;
import app.download.AppPaths;

/**
 * The browser keeps its databases, storage paths and the downloader's listeners in statics, which
 * outlive a test: each test starts (and leaves) them as a new process has them.
 */
final class DownloadTestSupport {

    /** The core's reset too (CoreTestSupport.newProcess); serverBaseUrl may be null. */
    static void newProcess(Application app, String serverBaseUrl) throws Exception {
        CoreTestSupport.newProcess(app, serverBaseUrl);
        set(app.database.DatabaseManager.class, null, "instance", null);
        set(DatabaseHelper.class, null, "dbName", "file.db");
        for (Object holder : new Object[]{com.solsatra.qpbrowser.database.DatabaseManager.getInstance(), VideoDbManager.getInstance()}) {
            set(holder.getClass(), holder, "helper", null);
            set(holder.getClass(), holder, "database", null);
        }
        dropDownloadListeners();
        AppPaths.storageRoot = AppConstants.sdcardPath = Environment.getExternalStorageDirectory() + File.separator;
        AppConstants.tempPath = AppConstants.sdcardPath + AppConstants.appFolderName + File.separator;
        AppConstants.packageNameKey = "packagename";
    }

    /** The video downloader is one per process: the screens of an ended test stop listening. */
    static void dropDownloadListeners() throws Exception {
        Field listeners = VideoDownloadManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(VideoDownloadManager.getInstance())).clear();
    }

    /** Where the download screens look for a downloaded file. */
    static File downloaded(String name) {
        File dir = new File(AppConstants.sdcardPath + AppConstants.appFolderName, AppConstants.packageNameKey);
        dir.mkdirs();
        return new File(dir, name);
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private DownloadTestSupport() {
    }
}
