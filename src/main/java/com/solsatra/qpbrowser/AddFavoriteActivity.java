package com.solsatra.qpbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormetra.publiccode.entity.UrlEntity;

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
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }
}
