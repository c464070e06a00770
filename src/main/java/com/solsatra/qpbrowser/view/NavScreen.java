/*
 * Builds the whole overview once, in the constructor, from the TabManager's state at that moment:
 * each tab becomes a row with a card and a close button laid over it, and a new-tab entry follows
 * the last row. This class does not rebuild the rows afterwards. Every action goes through
 * BrowserUiController (switchTab or removeTab) rather than changing tabs here.
 */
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
import android.widget.Toast;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.core.controller.BrowserController3;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.core.controller.Tab;
import com.solsatra.qpbrowser.core.controller.TabManager;
import com.solsatra.qpbrowser.utils.BrowserUtils;

/**
 * Tab overview laid over the page: one card per open tab, the current one marked. Tapping a card
 * switches to that tab; tapping beside the cards goes back to the current one. Both close the
 * overview through BrowserUiController.switchTab. A card's "×" closes its tab; "新建窗口" opens a
 * home tab while there is room for one.
 */
public class NavScreen extends FrameLayout {

    public NavScreen(Activity activity, BrowserController3 host, BrowserUiController ui) {
        super(activity);
        // Only taps that reach the frame itself, outside any card, get here, and they pass -1
        // instead of an index.
        setOnClickListener(v -> ui.switchTab(-1, false));
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout cards = new LinearLayout(activity);
        cards.setOrientation(LinearLayout.VERTICAL);
        int margin = BrowserUtils.dpToPx(16);
        cards.setPadding(margin, margin, margin, margin);
        scrollView.addView(cards);
        // Centred vertically, so a short list sits mid-screen while a long one scrolls.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        TabManager tabManager = host.getTabManager();
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            // Copied into a final local for the card's lambda; the index is fixed when the card is
            // built.
            final int position = i;
            Tab tab = tabManager.getTab(i);
            TextView card = new TextView(activity);
            // A restored tab not shown yet holds only the address it will load
            String title = tab.isNativePage() ? tab.getNativePageUrl() : tab.isHomePage() ? "主页" : tab.getTitle();
            // Falls back to the URL whenever the chosen title is empty.
            card.setText(TextUtils.isEmpty(title) ? tab.getUrl() : title);
            card.setSingleLine(true);
            card.setEllipsize(TextUtils.TruncateAt.END);
            card.setTextSize(16);
            card.setGravity(Gravity.CENTER_VERTICAL);
            // Right padding of three margins keeps the ellipsized text clear of the close button
            // that sits over the card's right end.
            card.setPadding(margin, 0, margin * 3, 0);
            boolean current = i == tabManager.getCurrentIndex();
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(BrowserUtils.dpToPx(6));
            background.setColor(BrowserApplication.isNightMode ? Color.parseColor("#333333") : Color.WHITE);
            // Only the current tab's card gets the 2dp blue stroke.
            if (current) {
                background.setStroke(BrowserUtils.dpToPx(2), Color.parseColor("#3385ff"));
            }
            card.setBackground(background);
            card.setTextColor(BrowserApplication.isNightMode ? Color.LTGRAY : Color.DKGRAY);
            card.setOnClickListener(v -> ui.switchTab(position, false));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BrowserUtils.dpToPx(56));
            params.bottomMargin = BrowserUtils.dpToPx(10);
            FrameLayout row = new FrameLayout(activity);
            row.addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView close = new TextView(activity);
            close.setText("×");
            close.setTextSize(20);
            close.setGravity(Gravity.CENTER);
            close.setPadding(margin, 0, margin, 0);
            // Read after the card's colour is set, so the × follows the day or night colour.
            close.setTextColor(card.getCurrentTextColor());
            // Captures the Tab object, not its position, so the removal targets this tab whatever
            // its index is by then.
            close.setOnClickListener(v -> ui.removeTab(tab));
            row.addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
            cards.addView(row, params);
        }
        TextView newTab = new TextView(activity);
        newTab.setText("新建窗口");
        newTab.setTextSize(16);
        newTab.setGravity(Gravity.CENTER);
        newTab.setTextColor(Color.WHITE);   // on the dark overlay
        newTab.setOnClickListener(v -> {
            // The new tab's index is not returned, so it is looked up with indexOfTab; a null tab
            // means none was added.
            Tab tab = tabManager.addTab(null, true);
            if (tab != null) {
                ui.switchTab(tabManager.indexOfTab(tab), false);
            } else {
                // The count shown is the number of tabs open when adding failed, e.g. 10 open tabs
                // give 最多只能打开10个窗口.
                Toast.makeText(activity, "最多只能打开" + tabManager.getTabCount() + "个窗口", Toast.LENGTH_SHORT).show();
            }
        });
        // Added last, so it follows every tab row inside the scroll view.
        cards.addView(newTab, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, BrowserUtils.dpToPx(48)));
    }
}
