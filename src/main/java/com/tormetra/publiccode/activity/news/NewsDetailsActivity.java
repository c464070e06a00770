/*
 * Fetches one article by id from the news service and renders it. HttpClient.getAsync runs the
 * request, and both its success and error callbacks end in showDetails. showDetails parses the
 * JSON and keeps the result only when code is 1. It then posts to the UI thread to hide the loader
 * and either fill the views or show the failure text.
 */
package com.tormetra.publiccode.activity.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.bean.NewsDetailsBean;
import com.tormetra.publiccode.net.http.HttpClient;

/**
 * One news article, by the extra "newsId": its title, source and date above the article's HTML.
 */
public class NewsDetailsActivity extends BaseActivity {

    private static final String DETAILS_URL = "https://service.newsfeed.example/service/getnewsdetails?newsid=";

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_title_tv)).setText("新闻详情");
        // The error callback passes null so that failures and unusable answers share one display
        // path.
        HttpClient.getAsync(this, DETAILS_URL + getIntent().getStringExtra("newsId"), this::showDetails,
                error -> showDetails(null));
    }

    private void showDetails(String response) {
        NewsDetailsBean.ResultBean article = null;
        try {
            // For a null response Gson returns null and getCode throws, which the catch absorbs.
            // So article stays null, just as it does for malformed JSON or a code other than 1.
            NewsDetailsBean bean = new Gson().fromJson(response, NewsDetailsBean.class);
            article = bean.getCode() == 1 ? bean.getResult() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final NewsDetailsBean.ResultBean shown = article;
        // View updates are posted to the UI thread because the callback may arrive on another
        // thread. isFinishing skips them once the activity is closing.
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            findViewById(R.id.deta_load).setVisibility(View.GONE);
            TextView title = findViewById(R.id.deta_title_text);
            if (shown == null) {
                title.setText("加载失败");
                return;
            }
            title.setText(shown.getTopic());
            ((TextView) findViewById(R.id.deta_thim_tv)).setText(shown.getNewssource() + "  " + shown.getNewsdate());
            ((WebView) findViewById(R.id.webview_deta)).loadDataWithBaseURL(null, shown.getContent(), "text/html", "utf-8", null);
        });
    }
}
