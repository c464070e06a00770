/*
 * Reports a book action to a remote service. The singleton looks up a book ID for a key in the
 * local book database and, if one is found, sends a GET with action type 3, the device ID and that
 * ID. Failures go to the analytics error reporter instead of being thrown.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.noveltranscode.db.BookDao;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;
import com.umeng.analytics.MobclickAgent;

public class BookActionReporter {
    private Context context;
    private BookDao bookDao;
    private static BookActionReporter instance;

    /**
     * Created lazily without locking, and the first caller's context is held by the static
     * instance from then on.
     */
    public static BookActionReporter getInstance(Context context) {
        if (instance == null) {
            instance = new BookActionReporter(context);
        }
        return instance;
    }

    private BookActionReporter(Context context) {
        this.context = context;
        BookDatabaseHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
        SQLiteDatabase database = bookDatabaseHelper.getDatabase();
        // With no database, bookDao stays null. reportBookAction then throws inside its try and
        // only reports the error.
        if (database == null) {
            return;
        }
        bookDao = new BookDao(database, this.context);
    }

    public void reportBookAction(String bookKey) {
        try {
            String bookId = bookDao.findBookId(bookKey);
            if (!TextUtils.isEmpty(bookId)) {
                String url = "https://book.sample-service.example/addbookaction?actiontype=3" + "&deviceid="
                        + DeviceUtils.getDeviceId2(context) + "&bookid=" + bookId;
                HttpClient.get(context, url);
            }
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }
    }
}
