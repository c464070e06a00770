package com.solsatra.qpbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.favorite.FavoriteListFragment;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.UrlOrderUtil;

import java.io.Serializable;

/**
 * A bookmark's title, address and folder. Extras: "collecttype" 1 edits the bookmark given as
 * "UrlEntity", 2 adds the page given as "title" and "url", 3 makes a folder; "parentfileid" is the
 * id of the folder it goes in (0 at the top) and "createfoldername" that folder's name. A caller
 * that starts it for a result (FolderDetailActivity, request 104) reloads its list on RESULT_OK.
 */
public class AddFavoriteActivity extends UmengStatisticsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favorite);
        findViewById(R.id.app_back).setOnClickListener(v -> finish());

        Intent intent = getIntent();
        int collectType = intent == null ? 2 : intent.getIntExtra("collecttype", 2);
        String title = null;
        String url = null;
        String folderName = null;
        if (intent != null) {
            Serializable entity = intent.getSerializableExtra("UrlEntity");
            if (collectType == 1 && entity instanceof UrlEntity) {
                title = ((UrlEntity) entity).getTitle();
                url = ((UrlEntity) entity).getUrl();
            } else {
                title = intent.getStringExtra("title");
                url = intent.getStringExtra("url");
            }
            folderName = intent.getStringExtra("createfoldername");
        }

        ((TextView) findViewById(R.id.app_title)).setText(collectType == 1 ? R.string.edit_favorite_title
                : collectType == 3 ? R.string.create_folder_title : R.string.add_favorite_title);
        ((EditText) findViewById(R.id.add_favorite_title)).setText(title);
        EditText urlInput = findViewById(R.id.add_favorite_url);
        urlInput.setText(url);
        // A folder has no address.
        urlInput.setVisibility(collectType == 3 ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.add_favorite_folder)).setText(
                getString(R.string.add_favorite_folder, folderName == null ? "收藏" : folderName));
        // Callers put the folder id as an int (0) or a long.
        Object parent = intent == null ? null : intent.getExtras() == null ? null : intent.getExtras().get("parentfileid");
        long parentId = parent instanceof Number ? ((Number) parent).longValue() : 0;
        Serializable edited = intent == null ? null : intent.getSerializableExtra("UrlEntity");
        findViewById(R.id.add_favorite_save).setOnClickListener(v -> save(collectType, parentId,
                collectType == 1 && edited instanceof UrlEntity ? (UrlEntity) edited : null));
    }

    /**
     * Writes the bookmark or folder: an edited one keeps its place, a new one goes first in its
     * folder. The bookmark list reloads when it is shown again.
     */
    private void save(int collectType, long parentId, UrlEntity entity) {
        String title = ((EditText) findViewById(R.id.add_favorite_title)).getText().toString().trim();
        String url = ((EditText) findViewById(R.id.add_favorite_url)).getText().toString().trim();
        if (title.isEmpty() || (collectType != 3 && url.isEmpty())) {
            BrowserUtils.showToastCenter(getString(R.string.add_favorite_nameEmpty));
            return;
        }
        HistoryDao dao = new HistoryDao(DatabaseManager.getInstance().getDatabase(), this);
        if (entity == null) {
            entity = new UrlEntity();
            entity.setTimestamp(System.currentTimeMillis());
            entity.setType(2);
            entity.setFiletype(collectType == 3 ? 1 : 0);
            entity.setParentfileid(parentId);
            long order = UrlOrderUtil.calcOrderbyForEdge(dao, 3, parentId);
            entity.setOrderby(order == -1 ? entity.getTimestamp() : order);
        }
        entity.setTitle(title);
        entity.setUrl(collectType == 3 ? "" : url);
        if (collectType == 1) {
            dao.update(entity, 2);
        } else {
            dao.insert(entity);
        }
        DatabaseManager.getInstance().closeDatabase();
        FavoriteListFragment.refreshOnResume = true;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }
}
