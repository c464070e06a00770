/*
 * Reads and writes every table of the record database through one SQLiteDatabase handed in: home
 * labels, server suggestions and sites, the shortcut editor's grid cells, user shortcuts, history
 * and bookmarks, and user scripts. History and bookmarks share the url table, told apart by type
 * and addressed by timestamp plus type through key. Bookmark writes mark their row sync 1 unless
 * saved as synced, and bookmark deletes record the timestamp in deleted.
 * getPendingUploadTimestamps and getPendingDeleteTimestamps then list what to send, and
 * clearPendingSync empties both lists. Cursors close through try-with-resources, and batch writes
 * run in one transaction.
 */
package com.solsatra.qpbrowser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.entity.UrlEntity;
import com.solsatra.qpbrowser.entity.PageInfoEntity;
import com.solsatra.qpbrowser.entity.ScriptEntity;
import com.solsatra.qpbrowser.entity.SearchEntity;
import com.solsatra.qpbrowser.utils.SiteInfo;
import com.solsatra.qpbrowser.view.HomeListviewHeader;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of RecordDbHelper. History and bookmark rows are keyed by timestamp and type.
 */
public class HistoryDao {
    private final SQLiteDatabase db;

    /**
     * Works only on the given handle and never closes it, so the caller's
     * DatabaseManager.closeDatabase pairs with its own getDatabase.
     */
    public HistoryDao(SQLiteDatabase db, Context context) {
        this.db = db;
    }

    // ---- home labels ----

    public void deleteAllLabels() {
        db.delete("label", null, null);
    }

    public void insertLabel(PageInfoEntity entity) {
        db.insert("label", null, labelValues(entity.getTitle(), entity.getModifyTime(), entity.getUrl(),
                entity.getCreateTime(), entity.getSortIndex(), entity.getImage()));
    }

    public ArrayList<PageInfoEntity> queryAllLabels() {
        ArrayList<PageInfoEntity> list = new ArrayList<>();
        // Rows come back in sortindex order, and columns are read by their position in this
        // SELECT, so the SELECT list and the getter indexes must change together.
        try (Cursor c = db.rawQuery("SELECT title, url, icon, createtime, modifytime, sortindex FROM label ORDER BY sortindex", null)) {
            while (c.moveToNext()) {
                PageInfoEntity entity = new PageInfoEntity();
                entity.setTitle(c.getString(0));
                entity.setUrl(c.getString(1));
                entity.setImage(c.getString(2));
                entity.setCreateTime(c.getString(3));
                entity.setModifyTime(c.getString(4));
                entity.setSortIndex(c.getInt(5));
                list.add(entity);
            }
        }
        return list;
    }

    /** Updates the label with this create time, or adds it; its icon is kept. */
    public void saveLabel(String title, String modifyTime, String url, String createTime, int sortIndex) {
        ContentValues values = labelValues(title, modifyTime, url, createTime, sortIndex, null);
        // Dropping icon before the update keeps the stored icon. When no row matches, the inserted
        // row gets no icon.
        values.remove("icon");
        // createtime serves as the label's key. update returns the number of rows changed, and 0
        // means no label has this create time yet, so one is added.
        if (db.update("label", values, "createtime = ?", new String[]{createTime}) == 0) {
            db.insert("label", null, values);
        }
    }

    private ContentValues labelValues(String title, String modifyTime, String url, String createTime, int sortIndex, String icon) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("icon", icon);
        values.put("createtime", createTime);
        values.put("modifytime", modifyTime);
        values.put("sortindex", sortIndex);
        return values;
    }

    // ---- search suggestions from the server ----

    public void clearSuggestions() {
        db.delete("suggestion", null, null);
    }

    public void insertSuggestions(JSONArray titles, JSONArray urls) {
        // One transaction covers the whole batch. If an exception comes before
        // setTransactionSuccessful, endTransaction rolls every row back.
        db.beginTransaction();
        try {
            // titles sets the row count, and optString gives an empty string where urls has no
            // entry at that index.
            for (int i = 0; i < titles.length(); i++) {
                ContentValues values = new ContentValues();
                values.put("title", titles.optString(i));
                values.put("url", urls.optString(i));
                db.insert("suggestion", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<SearchEntity> querySearchEntities(String query) {
        List<SearchEntity> list = new ArrayList<>();
        // The % on both sides matches the query anywhere in the title, and an empty query matches
        // every row.
        try (Cursor c = db.rawQuery("SELECT title, url FROM suggestion WHERE title LIKE ?", new String[]{"%" + query + "%"})) {
            while (c.moveToNext()) {
                SearchEntity entity = new SearchEntity();
                entity.setName(c.getString(0));
                entity.setUrl(c.getString(1));
                list.add(entity);
            }
        }
        return list;
    }

    // ---- server sites of the home page, by position ----

    public void clearPosition(int position) {
        db.delete("site", "position = ?", new String[]{String.valueOf(position)});
    }

    /** images and siteIds may be null. */
    public void saveSites(JSONArray titles, JSONArray urls, JSONArray images, int position, JSONArray siteIds) {
        db.beginTransaction();
        try {
            // Each row gets this position. A missing image becomes an empty string and a missing
            // site id becomes 0, chosen here when the array is null and given by optString or
            // optInt at an absent index.
            for (int i = 0; i < titles.length(); i++) {
                ContentValues values = new ContentValues();
                values.put("position", position);
                values.put("title", titles.optString(i));
                values.put("url", urls.optString(i));
                values.put("img", images == null ? "" : images.optString(i));
                values.put("siteid", siteIds == null ? 0 : siteIds.optInt(i));
                db.insert("site", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The list getSites last gave: the home grid's, which gets the default sites added when it is empty. */
    private static ArrayList<PageInfoEntity> homeSites;

    public ArrayList<PageInfoEntity> getSites() {
        // Each call replaces the static homeSites with a fresh list before filling it. homeSites
        // is shared by all instances and holds the latest result, even when that result is empty.
        ArrayList<PageInfoEntity> list = homeSites = new ArrayList<>();
        // rowid keeps insertion order inside a position, so the array order from saveSites is
        // kept.
        try (Cursor c = db.rawQuery("SELECT title, url, img, siteid FROM site ORDER BY position, rowid", null)) {
            while (c.moveToNext()) {
                PageInfoEntity entity = new PageInfoEntity();
                entity.setTitle(c.getString(0));
                entity.setUrl(c.getString(1));
                entity.setImage(c.getString(2));
                entity.setSiteId(c.getInt(3));
                list.add(entity);
            }
        }
        return list;
    }

    /** A SiteInfo's count carries the site id. */
    public List<SiteInfo> querySites(String position) {
        List<SiteInfo> list = new ArrayList<>();
        // position is bound as text against an integer column. SQLite's column affinity turns a
        // numeric string such as "1" into the integer before comparing.
        try (Cursor c = db.rawQuery("SELECT title, url, img, siteid FROM site WHERE position = ?", new String[]{position})) {
            while (c.moveToNext()) {
                SiteInfo info = new SiteInfo();
                info.setTitle(c.getString(0));
                info.setUrl(c.getString(1));
                info.setIconUrl(c.getString(2));
                info.setCount(c.getInt(3));
                list.add(info);
            }
        }
        return list;
    }

    // ---- the home grid's cells as the shortcut editor (EditActivity, DragAdapter) edits them ----

    /** The stored sites, or the home's defaults; iconUrl holds the image and maxCount the site id. */
    public ArrayList<PageInfoEntity> queryAll() {
        // homeSites is read before getSites overwrites it. Example: the grid shows 8 default cells
        // and the table is empty, so getSites returns an empty list; the 8 cells are put back in
        // homeSites and returned instead.
        ArrayList<PageInfoEntity> shown = homeSites, list = getSites();
        if (list.isEmpty() && shown != null) list = homeSites = shown;
        for (PageInfoEntity site : list) {
            // Copies the image and site id into the fields the editor reads. These are the same
            // objects held in homeSites, so the grid's entries change too.
            site.setIconUrl(site.getImage());
            site.setMaxCount(site.getSiteId());
        }
        return list;
    }

    /** A cell as DragAdapter hands it in: crosswise as to addPage, maxCount the site id. */
    public void insert(PageInfoEntity entity) {
        ContentValues values = new ContentValues();
        // Every editor cell goes to position 1, so the grid's order becomes the order of the
        // insert calls.
        values.put("position", 1);
        values.put("title", entity.getOriginalUrl());
        values.put("url", entity.getIconUrl());
        values.put("img", entity.getTitle());
        values.put("siteid", entity.getMaxCount());
        db.insert("site", null, values);
    }

    /** Before the editor saves its cells: the home grid shows them when it shows again. */
    public void clearAll() {
        // Removes site rows of every position, not only the editor's position 1.
        db.delete("site", null, null);
        HomeListviewHeader.needRefresh = true;
    }

    public void deleteByUrl(String url) {
        // Removes every site row with this url, in any position.
        db.delete("site", "url = ?", new String[]{url});
    }

    // ---- the user's home shortcuts ----

    public ArrayList<PageInfoEntity> getAllPages() {
        ArrayList<PageInfoEntity> list = new ArrayList<>();
        // There is no ORDER BY, so no row order is promised.
        try (Cursor c = db.rawQuery("SELECT url, title, icon, host, color, maxcount FROM page", null)) {
            while (c.moveToNext()) {
                PageInfoEntity entity = new PageInfoEntity();
                entity.setUrl(c.getString(0));
                entity.setTitle(c.getString(1));
                entity.setIconUrl(c.getString(2));
                entity.setHost(c.getString(3));
                entity.setColor(c.getString(4));
                entity.setMaxCount(c.getInt(5));
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * FavoriteGridAdapter hands a shortcut in crosswise: iconUrl holds its url, originalUrl its
     * title, title its icon and url its color. Read back by column.
     */
    public boolean addPage(PageInfoEntity entity) {
        ContentValues values = new ContentValues();
        values.put("url", entity.getIconUrl());
        values.put("title", entity.getOriginalUrl());
        values.put("icon", entity.getTitle());
        values.put("host", entity.getHost());
        values.put("color", entity.getUrl());
        values.put("maxcount", entity.getMaxCount());
        // insert returns -1 when the row can't be written, which becomes false.
        return db.insert("page", null, values) != -1;
    }

    // ---- history (type 1) and bookmarks (type 2) ----

    /** Keeps one history row per url, the newest. */
    public void saveHistory(UrlEntity entity, boolean synced) {
        // Any earlier history row for this url is removed first. saveBookmark then stores the row
        // with the entity's own type and timestamp.
        db.delete("url", "type = 1 AND url = ?", new String[]{entity.getUrl()});
        saveBookmark(entity, synced);
    }

    /** Adds the row or replaces the one with its timestamp; unsynced rows wait for upload. */
    public void saveBookmark(UrlEntity entity, boolean synced) {
        // The delete followed by the insert acts as an upsert on the timestamp-and-type key. sync
        // is inverted: synced true stores 0 and false stores 1, which is the value
        // getPendingUploadTimestamps looks for.
        db.delete("url", "timestamp = ? AND type = ?", key(entity, entity.getType()));
        ContentValues values = urlValues(entity);
        values.put("timestamp", entity.getTimestamp());
        values.put("type", entity.getType());
        values.put("sync", synced ? 0 : 1);
        db.insert("url", null, values);
    }

    public void insert(UrlEntity entity) {
        // Always saved as unsynced, so the row is queued for upload.
        saveBookmark(entity, false);
    }

    public void update(UrlEntity entity, int type) {
        ContentValues values = urlValues(entity);
        // Any edit marks the row for upload again. When no row matches the timestamp and type,
        // nothing changes and nothing is added.
        values.put("sync", 1);
        db.update("url", values, "timestamp = ? AND type = ?", key(entity, type));
    }

    public void updateAll(ArrayList<UrlEntity> entities) {
        db.beginTransaction();
        try {
            for (UrlEntity entity : entities) {
                // The type is fixed at 2, so each entity is matched as a bookmark whatever its own
                // type.
                update(entity, 2);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateTitle(UrlEntity entity) {
        ContentValues values = new ContentValues();
        values.put("title", entity.getTitle());
        values.put("sync", 1);
        db.update("url", values, "timestamp = ? AND type = ?", key(entity, entity.getType()));
    }

    public void moveEntities(List<UrlEntity> entities, long parentId) {
        for (UrlEntity entity : entities) {
            // Sets the new parent on the caller's objects, then rewrites each bookmark row. Each
            // update runs on its own, outside a transaction.
            entity.setParentfileid(parentId);
            update(entity, 2);
        }
    }

    /** Each copy gets a new timestamp, one millisecond apart. */
    public void copyToFolder(List<UrlEntity> entities, long parentId) {
        // Example: at time T, three entities give copies T, T+1 and T+2, so each has its own key.
        // Copies keep url, title, file type and orderby but not weight. They go through insert, so
        // they are queued for upload. A folder is copied as one row, without its children.
        long timestamp = System.currentTimeMillis();
        for (UrlEntity entity : entities) {
            UrlEntity copy = new UrlEntity();
            copy.setUrl(entity.getUrl());
            copy.setTitle(entity.getTitle());
            copy.setType(2);
            copy.setFiletype(entity.getFiletype());
            copy.setOrderby(entity.getOrderby());
            copy.setParentfileid(parentId);
            copy.setTimestamp(timestamp++);
            insert(copy);
        }
    }

    public void deleteEntities(List<UrlEntity> entities) {
        for (UrlEntity entity : entities) {
            // The where uses the entity's own type. For history rows, the type = 2 clause in
            // delete selects nothing to remember, so only bookmark removals are queued.
            delete("timestamp = ? AND type = ?", key(entity, entity.getType()));
        }
    }

    /** Deletes the children of these folders. */
    public void deleteByParentIds(List<Long> parentIds) {
        for (Long parentId : parentIds) {
            // Works one level deep: rows inside a subfolder keep their own parentfileid and stay.
            delete("type = 2 AND parentfileid = ?", new String[]{String.valueOf(parentId)});
        }
    }

    public void deleteByType(int type) {
        // With type 1 nothing enters deleted; with type 2 every bookmark timestamp does.
        delete("type = ?", new String[]{String.valueOf(type)});
    }

    /** Deleted bookmarks are remembered until the next upload. */
    private void delete(String where, String[] args) {
        // The copy into deleted must run before the delete, or the SELECT would find no rows. The
        // where fragment is appended after "type = 2 AND", and the same args bind its placeholders
        // in both statements.
        db.execSQL("INSERT INTO deleted SELECT timestamp FROM url WHERE type = 2 AND " + where, args);
        db.delete("url", where, args);
    }

    public ArrayList<UrlEntity> getFolders() {
        // Returns every folder at every depth, whatever its parent, largest orderby first.
        return queryUrls("type = 2 AND filetype = 1 ORDER BY orderby DESC", null);
    }

    /** Folders first, then by orderby, largest first. */
    public ArrayList<UrlEntity> getChildren(long parentId) {
        // parentfileid 0 gives the top level, which the bookmark page uses.
        return queryUrls("type = 2 AND parentfileid = ? ORDER BY filetype DESC, orderby DESC",
                new String[]{String.valueOf(parentId)});
    }

    public ArrayList<UrlEntity> getBookmarks() {
        return queryUrls("type = 2 ORDER BY orderby DESC", null);
    }

    /** History rows whose url or title holds the query, newest first. */
    public List<UrlEntity> queryUrlEntities(String query) {
        String like = "%" + query + "%";
        // As with suggestions, an empty query lists all history.
        return queryUrls("type = 1 AND (url LIKE ? OR title LIKE ?) ORDER BY timestamp DESC", new String[]{like, like});
    }

    public void clearPendingSync() {
        // Marks every row synced, history included, and forgets recorded deletions, so both
        // pending lists are empty afterwards.
        db.execSQL("UPDATE url SET sync = 0");
        db.delete("deleted", null, null);
    }

    public long[] getPendingUploadTimestamps() {
        ArrayList<UrlEntity> pending = queryUrls("type = 2 AND sync = 1", null);
        long[] timestamps = new long[pending.size()];
        for (int i = 0; i < timestamps.length; i++) {
            timestamps[i] = pending.get(i).getTimestamp();
        }
        return timestamps;
    }

    /** Comma-separated, "" when none. */
    public String getPendingDeleteTimestamps() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT timestamp FROM deleted", null)) {
            while (c.moveToNext()) {
                // The separator is added only once the buffer holds something. Example: rows 12
                // and 34 give "12,34".
                sb.append(sb.length() == 0 ? "" : ",").append(c.getLong(0));
            }
        }
        return sb.toString();
    }

    private ArrayList<UrlEntity> queryUrls(String where, String[] args) {
        ArrayList<UrlEntity> list = new ArrayList<>();
        // where is appended as SQL after WHERE, so callers may add ORDER BY; values go through
        // args. The column indexes below follow this SELECT's order.
        try (Cursor c = db.rawQuery("SELECT timestamp, title, url, type, weight, orderby, parentfileid, filetype FROM url WHERE "
                + where, args)) {
            while (c.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                entity.setTimestamp(c.getLong(0));
                entity.setTitle(c.getString(1));
                entity.setUrl(c.getString(2));
                entity.setType(c.getInt(3));
                entity.setWeight(c.getInt(4));
                entity.setOrderby(c.getLong(5));
                entity.setParentfileid(c.getLong(6));
                entity.setFiletype(c.getInt(7));
                list.add(entity);
            }
        }
        return list;
    }

    private ContentValues urlValues(UrlEntity entity) {
        ContentValues values = new ContentValues();
        values.put("title", entity.getTitle());
        values.put("url", entity.getUrl());
        values.put("weight", entity.getWeight());
        values.put("orderby", entity.getOrderby());
        values.put("parentfileid", entity.getParentfileid());
        values.put("filetype", entity.getFiletype());
        return values;
    }

    private static String[] key(UrlEntity entity, int type) {
        // Gives timestamp first, then type, matching the order of the two placeholders in every
        // "timestamp = ? AND type = ?" clause here.
        return new String[]{String.valueOf(entity.getTimestamp()), String.valueOf(type)};
    }

    // ---- user scripts ----

    public List<ScriptEntity> getScripts() {
        List<ScriptEntity> list = new ArrayList<>();
        // The column order matches the parameter order of the ScriptEntity constructor.
        try (Cursor c = db.rawQuery("SELECT id, title, domain, downloadid, switchtype, jshtml, addfrom FROM script", null)) {
            while (c.moveToNext()) {
                list.add(new ScriptEntity(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4),
                        c.getString(5), c.getInt(6)));
            }
        }
        return list;
    }

    public void insertScript(ScriptEntity script) {
        ContentValues values = scriptValues(script);
        // downloadid and addfrom are written only on insert; updateScript leaves them as stored.
        values.put("downloadid", script.getDownloadid());
        values.put("addfrom", script.getAddfrom());
        db.insert("script", null, values);
    }

    public void updateScript(ScriptEntity script, int id) {
        // Sets the title, domain, script text and switch state of the row with this id. When no
        // row has this id, nothing changes.
        db.update("script", scriptValues(script), "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteScript(int id) {
        db.delete("script", "id = ?", new String[]{String.valueOf(id)});
    }

    /** 1 on, 2 off. */
    public void updateSwitchType(int switchType, int id) {
        ContentValues values = new ContentValues();
        values.put("switchtype", switchType);
        db.update("script", values, "id = ?", new String[]{String.valueOf(id)});
    }

    private ContentValues scriptValues(ScriptEntity script) {
        ContentValues values = new ContentValues();
        values.put("title", script.getTitle());
        values.put("domain", script.getDomain());
        values.put("jshtml", script.getJshtml());
        values.put("switchtype", script.getSwitchtype());
        return values;
    }
}
