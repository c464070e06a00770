package com.solsatra.qpbrowser.view.headerScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView that holds the home page's list header (inside HeaderScrollView, or alone in
 * listScrollView when the news is off).
 */
public class ClickScrollView extends ScrollView {
    public ClickScrollView(Context context) {
        super(context);
    }

    public ClickScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
