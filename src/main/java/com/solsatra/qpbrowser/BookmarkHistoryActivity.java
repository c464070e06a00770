package com.solsatra.qpbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsatra.qpbrowser.view.BookmarkHistoryScreen;

/**
 * History, saved pages and bookmarks (BookmarkHistoryScreen). Extra "position" picks the page
 * shown first. Choosing an entry ends the screen with result code 90 and its address as extra
 * "result", which the browser opens (request code 0).
 */
public class BookmarkHistoryActivity extends UmengStatisticsBaseActivity {

    public interface OnUrlSelectedListener {
        void onUrlSelected(String url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_history);
        ((TextView) findViewById(R.id.app_title)).setText(R.string.bookmark_history_title);
        findViewById(R.id.app_back).setOnClickListener(v -> finish());

        int position = getIntent() == null ? 0 : getIntent().getIntExtra("position", 0);
        FrameLayout container = findViewById(R.id.bookmark_history_container);
        container.addView(new BookmarkHistoryScreen(this, url -> {
            Intent data = new Intent();
            data.putExtra("result", url);
            setResult(90, data);
            finish();
        }, position, false));
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }
}
