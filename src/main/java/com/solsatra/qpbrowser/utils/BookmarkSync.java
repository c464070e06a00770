/*
 * Keeps bookmarks in the local HistoryDao store in step with a server endpoint. requestSync posts
 * every local bookmark timestamp (type=23). handleSyncResponse saves the bookmarks listed under
 * "add", uploads those whose timestamps the server lists under "notin", then calls syncPending.
 * syncPending posts the pending uploads and deletes (type=24) and clears the pending markers when
 * the reply is exactly {"code":"1"}. uploadBookmarks posts a map built by the caller (type=25).
 * Every request carries id, usertype, package name and an MD5 sign of those three values.
 */
package com.solsatra.qpbrowser.utils;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.garralia.sdk.download.progress.Md5Hasher;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.settings.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkSync {

    /**
     * Created lazily by getInstance; the class has no other fields, so all state lives in the
     * database and preferences.
     */
    private static BookmarkSync instance;
    public static BookmarkSync getInstance() {
        if (instance == null) {
            instance = new BookmarkSync();
        }
        return instance;
    }
    /**
     * 把云端的书签同步到本地
     */
    private void handleSyncResponse(int showresult, Context context, final int finishactivity,
                                    final Activity mainactivity, String response) {
        try {
            JSONObject result = new JSONObject(response);
            // optInt accepts the code as either the number 1 or the string "1"; any other code
            // skips the whole handler, including the toast and finishing the activity.
            if (result.optInt("code") == 1) {
                if (result.has("add")) {
                    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
                    if (database != null) {
                        final HistoryDao historyDao = new HistoryDao(database, BrowserApplication.getInstance());
                        JSONObject add = result.optJSONObject("add");
                        JSONArray titles = add.optJSONArray("title");
                        JSONArray timestamps = add.optJSONArray("timestamp");
                        JSONArray orderbys = add.optJSONArray("orderby");
                        JSONArray filetypes = add.optJSONArray("filetype");
                        JSONArray parentfileids = add.optJSONArray("parentfileid");
                        JSONArray urls = add.optJSONArray("url");

                        // The six arrays are read at the same index, so they are treated as
                        // parallel columns; the url array sets the count. Any exception here stops
                        // the handler, so syncPending and the toast are skipped too.
                        for (int j = 0; j < urls.length(); j++) {

                            // Escapes any % not followed by two hex digits so URLDecoder does not
                            // reject it: "50%off" becomes "50%25off" and decodes back to "50%off",
                            // while "a%2Cb" decodes to "a,b".
                            String encodeText = ((String) titles.get(j))
                                    .replaceAll("%(?![0-9a-fA-F]{2})", "%25");

                            UrlEntity urlEntity = new UrlEntity();
                            urlEntity.setTimestamp(timestamps.getLong(j));
                            String title = URLDecoder.decode(encodeText, "UTF-8");
                            urlEntity.setTitle(title);
                            urlEntity.setUrl((String) urls.get(j));
                            urlEntity.setType(2);
                            urlEntity.setOrderby(orderbys.getLong(j));
                            urlEntity.setFiletype(filetypes.getInt(j));
                            urlEntity.setParentfileid(parentfileids.getLong(j));

                            historyDao.saveBookmark(urlEntity, true);
                        }
                    }
                }
                if (result.has("notin")) {
                    JSONArray nodeletes = result.optJSONArray("notin");
                    long[] timestampArray = new long[nodeletes.length()];
                    for (int i = 0; i < nodeletes.length(); i++) {
                        timestampArray[i] = nodeletes.optLong(i);
                    }
                    // Passing null for deletes and false for showresultitem means this upload
                    // shows no toast and does not clear pending markers.
                    syncDelete(timestampArray, null, false);
                }
                // Runs after the "add" rows are saved, so the pending upload and delete lists are
                // read after the server's additions are stored.
                syncPending();

                if (showresult == 2) {
                    Toast.makeText(context, "收藏网址已同步", Toast.LENGTH_SHORT).show();
                }
                if (finishactivity == 1) {
                    if (mainactivity != null) {
                        mainactivity.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把书签上传到服务端，并同步删除书签
     * @param timestampArray 需要上传的书签的时间戳
     * @param syncallData 需要删除的书签的时间戳
     */
    private void syncDelete(long[] timestampArray, String syncallData, final boolean showresultitem) {
        // A request is sent only when there is something to upload or delete; otherwise the
        // success toast is shown straight away if asked for.
        if ((timestampArray != null && timestampArray.length > 0) || !TextUtils.isEmpty(syncallData)) {
            final String userId = ConfigPrefs.getUserId(BrowserApplication.appContext);
            final String usertype = "" + PreferenceStore.getUserLoginType(BrowserApplication.appContext);
            final String sign = buildSign(userId, usertype);
            // The sign is built from the same id, usertype and package name that appear in the
            // query string.
            String url = ServerConfig.getInstance().getServerUrl()
                    + "/AppSettings.ashx?type=24&"
                    + "sign=" + sign + "&"
                    + "id=" + userId + "&"
                    + "usertype=" + usertype + "&"
                    + "packagename=" + BrowserApplication.getInstance().getPackageName();

            // Stays null if buildUploadParams returns null because the database is unavailable and
            // there is nothing to delete.
            Map<String, RequestBody> map = null;
            //需要上传的书签
            if (timestampArray != null && timestampArray.length > 0) {
                map = buildUploadParams(1, timestampArray);
            }
            //需要删除的书签
            if (!TextUtils.isEmpty(syncallData)) {
                if (map == null) {
                    map = new HashMap<>();
                }
                MediaType mediaType = MediaType.parse("text/plain");
                RequestBody requestBody = RequestBody.create(mediaType, syncallData);
                // Pending delete timestamps are sent as one string field, next to the upload
                // fields from buildUploadParams.
                map.put("deltimestamp", requestBody);
            }
            HttpClient.post(BrowserApplication.appContext, url, map, result -> {
                if (showresultitem) {
                    // An exact string match: a reply with the code as a number, or with extra
                    // spaces, leaves the pending markers uncleared.
                    if (result.equals("{\"code\":\"1\"}")) {
                        try {
                            SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
                            HistoryDao historyDao = new HistoryDao(database, BrowserApplication.getInstance());
                            historyDao.clearPendingSync();
                            Toast.makeText(BrowserApplication.appContext, "收藏网址已同步", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Reached when nothing is pending, so the toast reports success without a request.
            if (showresultitem) {
                Toast.makeText(BrowserApplication.appContext, "收藏网址已同步", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 上传收藏数据
     */
    public void uploadBookmarks(Map<String, RequestBody> map) {
        final String userId = ConfigPrefs.getUserId(BrowserApplication.appContext);
        final String usertype = "" + PreferenceStore.getUserLoginType(BrowserApplication.appContext);
        final String sign = buildSign(userId, usertype);

        String url = ServerConfig.getInstance().getServerUrl()
                + "/AppSettings.ashx?type=25&"
                + "sign=" + sign + "&"
                + "id=" + userId + "&"
                + "usertype=" + usertype + "&"
                + "packagename=" + BrowserApplication.getInstance().getPackageName();

        // Posted without a callback, so the result of this upload is never inspected here.
        HttpClient.post(BrowserApplication.appContext, url, map);
    }

    /**
     * 组装收藏数据
     * @param starttype 1：按时间戳组装书签；2：只组装全部书签的时间戳；其他：组装全部书签
     * @param array 需要组装的书签的时间戳
     */
    public Map<String, RequestBody> buildUploadParams(int starttype, long[] array) {
        // Each field collects comma-terminated values in bookmark order, so the n-th entries of
        // title, url, timestamp, filetype, parentfileid and orderby describe one bookmark.
        String title = "";
        String url = "";
        String timestamp = "";
        String filetype = "";
        String parentfileid = "";
        String orderby = "";

        MediaType mediaType = MediaType.parse("text/plain");
        Map<String, RequestBody> map = new HashMap<>();

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        if (database != null) {
            HistoryDao historyDao = new HistoryDao(database, BrowserApplication.getInstance());
            ArrayList<UrlEntity> bookmarks = historyDao.getBookmarks();

            if (bookmarks != null && bookmarks.size() > 0) {
                //按时间戳组装
                if (starttype == 1 && array != null) {
                    // A bookmark is added once for each matching array entry, so a repeated
                    // timestamp in the array adds that bookmark twice. With bookmarks 100 and 200
                    // and an array {200}, timestamp becomes "200,".
                    for (UrlEntity urlEntity : bookmarks) {
                        for (long timestampitem : array) {
                            if (urlEntity.getTimestamp() == timestampitem) {
                                // A comma inside a URL is replaced by ^ so it cannot be read as a
                                // separator.
                                url += (urlEntity.getUrl().replace(",", "^") + ",");
                                try {
                                    // Titles are UTF-8 URL-encoded here, which turns their commas
                                    // into %2C; handleSyncResponse decodes titles the same way on
                                    // the way back.
                                    title += (URLEncoder.encode(urlEntity.getTitle(), "UTF-8") + ",");
                                } catch (UnsupportedEncodingException e) {
                                    title += (urlEntity.getTitle().replace(",", "^") + ",");
                                    e.printStackTrace();
                                }
                                timestamp += (urlEntity.getTimestamp() + ",");
                                filetype += (urlEntity.getFiletype() + ",");
                                parentfileid += (urlEntity.getParentfileid() + ",");
                                orderby += (urlEntity.getOrderby() + ",");
                            }
                        }
                    }
                    map.put("title", RequestBody.create(mediaType, title));
                    map.put("url", RequestBody.create(mediaType, url));
                    map.put("timestamp", RequestBody.create(mediaType, timestamp));
                    map.put("filetype", RequestBody.create(mediaType, filetype));
                    map.put("parentfileid", RequestBody.create(mediaType, parentfileid));
                    map.put("orderby", RequestBody.create(mediaType, orderby));
                }
                //全同步
                else if (starttype == 2) {
                    // Timestamps are joined without a trailing comma: bookmarks 100 and 200 give
                    // "100,200". The first element is removed from the list returned by
                    // getBookmarks before the loop.
                    timestamp = bookmarks.get(0).getTimestamp() + "";
                    bookmarks.remove(0);
                    for (UrlEntity urlEntity : bookmarks) {
                        timestamp += ("," + urlEntity.getTimestamp() + "");
                    }
                    map.put("timestamp", RequestBody.create(mediaType, timestamp));
                }
                //全部书签
                else {
                    // Unlike type 1, titles are not URL-encoded here; only their commas are
                    // replaced by ^. Every value ends with a comma.
                    title = bookmarks.get(0).getTitle().replace(",", "^") + ",";
                    url = bookmarks.get(0).getUrl().replace(",", "^") + ",";
                    timestamp = bookmarks.get(0).getTimestamp() + ",";
                    filetype = bookmarks.get(0).getFiletype() + ",";
                    parentfileid = bookmarks.get(0).getParentfileid() + ",";
                    orderby = bookmarks.get(0).getOrderby() + ",";
                    bookmarks.remove(0);
                    for (UrlEntity urlEntity : bookmarks) {
                        url += (urlEntity.getUrl().replace(",", "^") + ",");
                        title += (urlEntity.getTitle().replace(",", "^") + ",");
                        timestamp += (urlEntity.getTimestamp() + "" + ",");
                        filetype += (urlEntity.getFiletype() + ",");
                        parentfileid += (urlEntity.getParentfileid() + ",");
                        orderby += (urlEntity.getOrderby() + ",");
                    }
                    map.put("title", RequestBody.create(mediaType, title));
                    map.put("url", RequestBody.create(mediaType, url));
                    map.put("timestamp", RequestBody.create(mediaType, timestamp));
                    map.put("filetype", RequestBody.create(mediaType, filetype));
                    map.put("parentfileid", RequestBody.create(mediaType, parentfileid));
                    map.put("orderby", RequestBody.create(mediaType, orderby));
                }
            } else {
                // With no bookmarks, type 1 sends all six fields empty and the other types send
                // only an empty timestamp field.
                if (starttype == 1) {
                    map.put("title", RequestBody.create(mediaType, title));
                    map.put("url", RequestBody.create(mediaType, url));
                    map.put("filetype", RequestBody.create(mediaType, filetype));
                    map.put("parentfileid", RequestBody.create(mediaType, parentfileid));
                    map.put("orderby", RequestBody.create(mediaType, orderby));
                }
                map.put("timestamp", RequestBody.create(mediaType, timestamp));
            }
            return map;
        }
        // Null only when the database is unavailable; callers then post a null map or build their
        // own.
        return null;
    }

    public String buildSign(String userID, String usertype) {
        // Fields appear in the same order as in the request URL; the MD5 hex digest of this string
        // becomes the sign parameter.
        String key = "id=" + userID + "&usertype=" + usertype + "&packagename=" + BrowserApplication.getInstance().getPackageName();
        return Md5Hasher.md5Hex(key);
    }

    /**
     * 同步待上传和待删除的书签
     */
    public void syncPending() {
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
            HistoryDao historyDao = new HistoryDao(database, BrowserApplication.getInstance());
            // showresultitem is true, so a {"code":"1"} reply clears the pending markers and shows
            // the toast; any failure while reading the lists is only logged.
            syncDelete(historyDao.getPendingUploadTimestamps(), historyDao.getPendingDeleteTimestamps(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步上传
     */
    public void requestSync(final int showresultitem, final Context context, final Activity mainactivity, final int finishactivity) {
        final String userId = ConfigPrefs.getUserId(BrowserApplication.appContext);
        final String usertype = "" + PreferenceStore.getUserLoginType(BrowserApplication.appContext);
        final String sign = buildSign(userId, usertype);
        String url = ServerConfig.getInstance().getServerUrl()
                + "/AppSettings.ashx?type=23&"
                + "sign=" + sign + "&"
                + "id=" + userId + "&"
                + "usertype=" + usertype + "&"
                + "packagename=" + BrowserApplication.getInstance().getPackageName();

        // Type 2 sends only the comma-joined timestamps of all local bookmarks.
        Map<String, RequestBody> map = buildUploadParams(2, null);

        // The reply is handed to handleSyncResponse, which saves the server's additions and
        // uploads what the server reports under "notin".
        HttpClient.post(BrowserApplication.appContext, url, map,
                result -> handleSyncResponse(showresultitem, context, finishactivity, mainactivity, result));
    }
}
