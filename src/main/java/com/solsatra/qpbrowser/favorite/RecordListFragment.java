package com.solsatra.qpbrowser.favorite;

import android.os.Bundle;

import com.tormetra.publiccode.entity.UrlEntity;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The bookmark page (list type 0): the top-level bookmarks and folders, folders first.
 */
public class RecordListFragment extends FavoriteListFragment {

    public static RecordListFragment newInstance(int type) {
        RecordListFragment fragment = new RecordListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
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
