package com.ld.app.yiliubagame;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the game screens. The list screen builds itself in setupViews/loadStartUrl, the player
 * in initView/initData; onCreate calls each pair, views before data.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
        initView();
        loadStartUrl();
        initData();
    }

    public void setupViews() {
    }

    public void initView() {
    }

    public void loadStartUrl() {
    }

    public void initData() {
    }
}
