package com.solsatra.qpbrowser;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the browser's plain screens (downloads, photos, settings pages). The day or night theme
 * is chosen by the parent before the layout of {@link #getLayoutId()} is set, so a subclass can
 * look up its views right after super.onCreate. Layouts with a title bar hold backLay (back) and
 * title_title_tv (the title).
 */
public abstract class RootActivity extends UmengStatisticsBaseActivity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }

    /**
     * Back on the title bar closes the screen; a subclass may set its own listener afterwards.
     */
    public void initBaseViews() {
        View back = findViewById(R.id.backLay);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
    }

    public void setTitleText(String text) {
        TextView title = findViewById(R.id.title_title_tv);
        if (title != null) {
            title.setText(text);
        }
    }
}
