package com.solsatra.qpbrowser;

import android.content.Context;

import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.database.RecordDbHelper;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.tormetra.publiccode.CoreTestSupport;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;

import java.lang.reflect.Field;

/** Shared by the browser's screen tests: a fresh process state, as after the splash's set-up. */
public final class BrowserTestSupport {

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

    private BrowserTestSupport() {
    }
}
