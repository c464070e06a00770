package com.solsatra.qpbrowser.favorite;

import com.tormetra.publiccode.entity.UrlEntity;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The bookmark page (list type 0): the top-level bookmarks and folders, folders first.
 */
public class RecordListFragment extends FavoriteListFragment {

    /** The pager adapters that call this set the arguments ("type" and the rest) themselves. */
    public static RecordListFragment newInstance(int type) {
        return new RecordListFragment();
    }

    @Override
    public ArrayList<UrlEntity> loadEntities() {
        HistoryDao dao = createFavoriteDao();
        if (dao == null) {
            return null;
        }
        try {
            return dao.getChildren(0);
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
