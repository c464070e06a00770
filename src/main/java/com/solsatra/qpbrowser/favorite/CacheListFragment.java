package com.solsatra.qpbrowser.favorite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.db.BookDatabaseHelper;

import java.util.ArrayList;

/**
 * The saved-books page (list type 3): the books saved from reading mode, newest first. Opening
 * one turns reading mode on again for its host (see openEntity).
 */
public class CacheListFragment extends FavoriteListFragment {

    /** The pager adapters that call this set the arguments ("type" and the rest) themselves. */
    public static CacheListFragment newInstance(int type) {
        return new CacheListFragment();
    }

    @Override
    public ArrayList<UrlEntity> loadEntities() {
        SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getDatabase();
        if (db == null) {
            return null;
        }
        ArrayList<UrlEntity> list = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT urlkey, url, title, timestamp FROM book ORDER BY timestamp DESC", null)) {
            while (cursor.moveToNext()) {
                UrlEntity entity = new UrlEntity();
                entity.setUrlKey(cursor.getString(0));
                entity.setUrl(cursor.getString(1));
                entity.setTitle(cursor.getString(2));
                entity.setTimestamp(cursor.getLong(3));
                list.add(entity);
            }
        }
        return list;
    }

    @Override
    public void deleteEntity(int position) {
        SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getDatabase();
        if (db == null) {
            return;
        }
        db.delete("book", "urlkey = ?", new String[]{entities.get(position).getUrlKey()});
        refreshData();
    }
}
