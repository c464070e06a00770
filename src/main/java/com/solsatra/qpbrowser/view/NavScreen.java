package com.solsatra.qpbrowser.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.core.controller.BrowserController3;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.core.controller.Tab;
import com.solsatra.qpbrowser.core.controller.TabManager;
import com.solsatra.qpbrowser.utils.BrowserUtils;

/**
 * Tab overview laid over the page: one card per open tab, the current one marked. Tapping a card
 * switches to that tab; tapping beside the cards goes back to the current one. Both close the
 * overview through BrowserUiController.switchTab.
 */
public class NavScreen extends FrameLayout {

    public NavScreen(Activity activity, BrowserController3 host, BrowserUiController ui) {
        super(activity);
        setOnClickListener(v -> ui.switchTab(-1, false));
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout cards = new LinearLayout(activity);
        cards.setOrientation(LinearLayout.VERTICAL);
        int margin = BrowserUtils.dpToPx(16);
        cards.setPadding(margin, margin, margin, margin);
        scrollView.addView(cards);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        TabManager tabManager = host.getTabManager();
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            final int position = i;
            Tab tab = tabManager.getTab(i);
            TextView card = new TextView(activity);
            String title = tab.isHomePage() ? "主页" : tab.getTitle();
            card.setText(TextUtils.isEmpty(title) ? tab.getUrl() : title);
            card.setSingleLine(true);
            card.setEllipsize(TextUtils.TruncateAt.END);
            card.setTextSize(16);
            card.setGravity(Gravity.CENTER_VERTICAL);
            card.setPadding(margin, 0, margin, 0);
            boolean current = i == tabManager.getCurrentIndex();
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(BrowserUtils.dpToPx(6));
            background.setColor(BrowserApplication.isSplashShown ? Color.parseColor("#333333") : Color.WHITE);
            if (current) {
                background.setStroke(BrowserUtils.dpToPx(2), Color.parseColor("#3385ff"));
            }
            card.setBackground(background);
            card.setTextColor(BrowserApplication.isSplashShown ? Color.LTGRAY : Color.DKGRAY);
            card.setOnClickListener(v -> ui.switchTab(position, false));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BrowserUtils.dpToPx(56));
            params.bottomMargin = BrowserUtils.dpToPx(10);
            cards.addView(card, params);
        }
    }
}
