/*
 * Reads and writes a SQLite cache through a database handed in already open: per-page CSS rules in
 * abpcss and blocked-URL rules keyed by md5 in abpurl, the list of pages that have rules in
 * abppage, timestamped captcha events, and pending verification records. Every public method is
 * synchronized on the DAO instance, so calls through one instance never interleave. Adding a rule
 * first checks for a matching row and either bumps its hit count or inserts it with count 1
 * together with its page entry in one transaction. Most methods catch exceptions and return an
 * empty list, zero, false or nothing instead of throwing.
 */
package com.tormetra.publiccode.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.entity.AdHitEntry;
import com.tormetra.publiccode.entity.CaptchaEntry;

import java.util.ArrayList;

public class CacheDao {
    /**
     * Supplied by the caller; this class never opens or closes the database, only the cursors it
     * creates.
     */
    private SQLiteDatabase database;
    private final String logTag = CacheDao.class.getSimpleName();

    public CacheDao(SQLiteDatabase database, Context context) {
        this.database = database;
    }

    /**
     * Returns each CSS rule stored for exactly this page URL with its hit count; with no matching
     * rows or on a query error the list is empty, and the cursor is closed in the finally block
     * either way.
     */
    public synchronized ArrayList<AdHitEntry> getCssRules(String pageUrl) {
        ArrayList<AdHitEntry> result = new ArrayList<AdHitEntry>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from abpcss where pageurl=?",
                    new String[]{pageUrl});
            while (cursor.moveToNext()) {
                AdHitEntry record = new AdHitEntry();
                record.setCss(cursor.getString(cursor.getColumnIndex("css")));
                record.setHitCount(cursor.getInt(cursor.getColumnIndex("hitcount")));
                result.add(record);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same pattern as getCssRules over abpurl, also copying md5 and the blocked URL; an error
     * partway through the loop returns the rows read before it.
     */
    public synchronized ArrayList<AdHitEntry> getUrlRules(String pageUrl) {
        ArrayList<AdHitEntry> result = new ArrayList<AdHitEntry>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from abpurl where pageurl=?",
                    new String[]{pageUrl});
            while (cursor.moveToNext()) {
                AdHitEntry record = new AdHitEntry();
                record.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
                record.setHitCount(cursor.getInt(cursor.getColumnIndex("hitcount")));
                record.setBlockUrl(cursor.getString(cursor.getColumnIndex("blockurl")));
                result.add(record);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns every page URL recorded in abppage, which addCssRule and addUrlRule fill; the
     * untyped list holds Strings.
     */
    public synchronized ArrayList getPageUrls() {
        ArrayList result = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from abppage", null);
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor
                        .getColumnIndex("pageurl")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }


    /**
     * The statement never names the id column, captcha's only key, so replace finds no conflict
     * and each call adds a new row that getCaptchaCount will count; any SQL error is swallowed and
     * reported as false.
     */
    public synchronized boolean saveCaptcha(CaptchaEntry record) {
        try {
            database.execSQL("replace into captcha (validatetype,timestamp) values(?,?)", new Object[]{record.getValidateType(), record.getTimestamp()});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Being synchronized, no other call on this DAO can add the same page and CSS pair between
     * hasCssRule and the write. A new pair starts at hitcount 1 and its page is registered in
     * abppage inside the same transaction; SQL errors in that branch are not caught and reach the
     * caller.
     */
    public synchronized void addCssRule(String pageUrl, String css) {
        if (hasCssRule(pageUrl, css)) {
            increaseCssHitCount(pageUrl, css);
        } else {
            database.beginTransaction();
            try {
                database.execSQL("insert into abpcss(pageurl, css, hitcount) values(?,?,1)",
                        new String[]{pageUrl, css});
                database.execSQL("replace into abppage (pageurl) values(?)", new String[]{
                        pageUrl});
                database.setTransactionSuccessful();
            } finally {
                // Ending without setTransactionSuccessful rolls back, so if either statement
                // throws, neither the rule row nor the page row is kept.
                database.endTransaction();
            }
        }
    }

    /**
     * As with saveCaptcha, id is not supplied, so repeated calls add rows; clearUncompleteVerify
     * removes all of them.
     */
    public synchronized boolean saveUncompleteVerify(int validateType, int checkTime, int checktCount) {
        try {
            database.execSQL("replace into uncompleteverfy (validatetype,checktime,checkcount) values(?,?,?)", new Object[]{validateType, checkTime, checktCount});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counterpart of addCssRule for blocked URLs, with the existence check keyed by page URL and
     * md5.
     */
    public synchronized void addUrlRule(String pageUrl, String md5, String blockUrl) {
        if (hasUrlRule(pageUrl, md5)) {
            increaseUrlHitCount(pageUrl, md5, blockUrl);
        } else {
            database.beginTransaction();
            try {
                database.execSQL(
                        "insert into abpurl(pageurl, md5, blockurl, hitcount) values(?,?,?,1)",
                        new String[]{pageUrl, md5, blockUrl});
                database.execSQL("replace into abppage (pageurl) values(?)", new String[]{
                        pageUrl});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Reports true when the count is at least one; a query error is printed and reported as false,
     * which sends addCssRule down the insert path.
     */
    public synchronized boolean hasCssRule(String pageUrl, String css) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select count(1) from abpcss where pageurl = ? and css = ?",
                    new String[]{pageUrl, css});
            cursor.moveToFirst();
            if (cursor.getInt(0) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same as hasCssRule over abpurl, matching page URL and md5.
     */
    public synchronized boolean hasUrlRule(String pageUrl, String md5) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "select count(1) from abpurl where pageurl = ? and md5 = ?",
                    new String[]{pageUrl, md5});
            cursor.moveToFirst();
            if (cursor.getInt(0) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Counts captcha rows of codeType whose timestamp is strictly greater than logStamp; with
     * logStamp 1000, a row stamped 1000 is not counted and one stamped 1001 is. timeType does not
     * change the returned value, and a query error returns 0.
     */
    public synchronized int getCaptchaCount(int timeType, int codeType, long logStamp) {
        int result = 0;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(
                    "select count(1) from captcha where validatetype = " + codeType + " and timestamp > " + logStamp,
                    null);
            cursor.moveToFirst();
            result = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(timeType == 1){
            String xiaoshi = "一小时:::" + codeType + ";;;;;"+ "次数:::" + result;
        } else if(timeType == 2){
            String xiaoshi = "六小时:::" + codeType + ";;;;;"+ "次数:::" + result;


        } else if(timeType == 3){
            String xiaoshi = "二十四小时:::" + codeType + ";;;;;"+ "次数:::" + result;

        }

        return result;
    }

    /**
     * Returns validatetype, checktime and checkcount of a stored row as a three-element array, or
     * an empty array when the table has no rows or the query fails, so the length must be checked
     * before indexing.
     */
    public synchronized int[] getUncompleteVerify() {
        int result[] = {};
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(
                    "select * from uncompleteverfy",
                    null);
            while (cursor.moveToNext()) {
                result = new int[3];
                int validatetype = cursor.getInt(cursor.getColumnIndex("validatetype"));
                int checktime = cursor.getInt(cursor.getColumnIndex("checktime"));
                int checkcount = cursor.getInt(cursor.getColumnIndex("checkcount"));
                result[0] = validatetype;
                result[1] = checktime;
                result[2] = checkcount;
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }


    /**
     * Adds one to the hit count of the matching page and CSS row; when none matches nothing
     * changes, and errors are printed, not thrown.
     */
    public synchronized void increaseCssHitCount(String pageUrl, String css) {
        try {
            database.execSQL(
                    "update abpcss set hitcount=hitcount+1 where pageurl = ? and css = ?",
                    new String[]{pageUrl, css});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void increaseUrlHitCount(String pageUrl, String md5, String blockUrl) {
        try {
            database.execSQL(
                    "update abpurl set hitcount=hitcount+1 where pageurl = ? and md5 = ? and blockurl = ?",
                    new String[]{pageUrl, md5, blockUrl});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the three page-rule tables but leaves captcha and uncompleteverfy untouched; the
     * deletes run outside a transaction, so a failure on a later one leaves the earlier tables
     * already cleared.
     */
    public synchronized void clearAdblockData() {
        try {
            database.execSQL("delete from abppage");
            database.execSQL("delete from abpurl");
            database.execSQL("delete from abpcss");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every captcha row of the given type whatever its timestamp; returns false only when
     * the SQL fails.
     */
    public synchronized boolean deleteCaptcha(int codeType) {
        try {
            database.execSQL("delete from captcha where validatetype =" + codeType);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes all pending-verification rows; returns false only when the SQL fails.
     */
    public synchronized boolean clearUncompleteVerify() {
        try {
            database.execSQL("delete from uncompleteverfy");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
