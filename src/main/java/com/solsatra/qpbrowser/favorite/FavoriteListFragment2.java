package com.solsatra.qpbrowser.favorite;

import com.tormetra.publiccode.entity.UrlEntity;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The history page (list type 1): every visited page, newest first. Its "clear" button deletes
 * the records of type 1 that this list shows.
 */
public class FavoriteListFragment2 extends FavoriteListFragment {

    /** The pager adapters that call this set the arguments ("type" and the rest) themselves. */
    public static FavoriteListFragment2 newInstance(int type) {
        return new FavoriteListFragment2();
    }

    @Override
    public ArrayList<UrlEntity> loadEntities() {
        HistoryDao dao = createFavoriteDao();
        if (dao == null) {
            return null;
        }
        try {
            return new ArrayList<>(dao.queryUrlEntities(""));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Override
    public void deleteEntity(int position) {
        HistoryDao dao = createFavoriteDao();
        if (dao == null) {
            return;
        }
        dao.deleteEntities(Collections.singletonList(entities.get(position)));
        DatabaseManager.getInstance().closeDatabase();
        refreshData();
    }
}
