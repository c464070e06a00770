/*
 * Pairs two ListViews with a ViewPager and a PagerSlidingTabStrip: the lists are created once, the
 * pager adapter hands out those same views, and onShow refills them from a HistoryDao. rows.get(i)
 * holds the entities behind lists[i] in display order, which is what maps a clicked position back
 * to a URL. The constructor calls onShow before selecting the starting page, so both pages have
 * content from the start.
 */
package com.solsatra.qpbrowser.view;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solsatra.qpbrowser.core.controller.BrowserController3;
import com.solsatra.qpbrowser.core.controller.BrowserUiController;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown under the title bar while an address is typed: page 0 lists the visited pages, newest
 * first, page 1 the bookmarks (folders left out). Tapping a row opens its page. The lists are read
 * again each time the screen is shown.
 */
public class NewSearchScreen extends LinearLayout {
    /**
     * Indexed by page in getPageTitle, so it needs one entry per list.
     */
    private static final String[] TITLES = {"历史", "书签"};
    private final BrowserUiController ui;
    private final ViewPager pager;
    private final ListView[] lists = new ListView[2];
    /**
     * rows.get(i) belongs to lists[i]; both are indexed alike.
     */
    private final List<List<UrlEntity>> rows = new ArrayList<>();

    public NewSearchScreen(Activity activity, BrowserController3 host, BrowserUiController ui, int page) {
        super(activity);
        this.ui = ui;
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        // Taps on the screen's empty parts must not reach the page below.
        setClickable(true);
        for (int i = 0; i < lists.length; i++) {
            // Captured per list so each click listener reads its own rows; the position matches
            // because the adapter titles are built from the same rows in the same order.
            final int index = i;
            lists[i] = new ListView(activity);
            lists[i].setOnItemClickListener((parent, view, position, id) ->
                    this.ui.openUrlFromSearch(rows.get(index).get(position).getUrl()));
            // Each list's row list exists from construction, so rows.get(0) and rows.get(1) are
            // there before onShow runs.
            rows.add(new ArrayList<>());
        }
        pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return lists.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same ListView is handed out every time; destroyItem removes it from the
                // container, so it has no parent when added again.
                container.addView(lists[position]);
                return lists[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity is enough.
                return view == object;
            }
        });
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity);
        tabs.setShouldExpand(true);
        tabs.setTextSize(BrowserUtils.spToPx(15));
        tabs.setIndicatorHeight(BrowserUtils.dpToPx(2));
        tabs.setIndicatorInteval(BrowserUtils.dpToPx(30));
        tabs.setViewPager(pager);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, BrowserUtils.dpToPx(40)));
        // Height 0 with weight 1 gives the pager all the height left under the 40dp strip.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        onShow();
        // Called after onShow so the pager opens on the requested page with its list already
        // filled.
        setVpSelectItem(page);
    }

    public void setVpSelectItem(int page) {
        // An out-of-range page is ignored and the pager stays where it is, page 0 on a new screen.
        if (page >= 0 && page < lists.length) {
            pager.setCurrentItem(page);
        }
    }

    public void onShow() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Without a database both lists keep their earlier contents, or stay empty on the first
        // show.
        if (db == null) {
            return;
        }
        HistoryDao dao = new HistoryDao(db, getContext());
        rows.get(0).clear();
        rows.get(0).addAll(dao.queryUrlEntities(""));
        rows.get(1).clear();
        for (UrlEntity entity : dao.getBookmarks()) {
            // Entries with filetype 1 are left off the bookmark page.
            if (entity.getFiletype() != 1) {
                rows.get(1).add(entity);
            }
        }
        for (int i = 0; i < lists.length; i++) {
            List<String> titles = new ArrayList<>();
            for (UrlEntity entity : rows.get(i)) {
                // A row whose title is null or empty shows its URL instead.
                titles.add(entity.getTitle() == null || entity.getTitle().isEmpty() ? entity.getUrl() : entity.getTitle());
            }
            // A fresh adapter per show; click positions stay in step because the titles mirror
            // rows one to one.
            lists[i].setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        }
    }

    /** Back to the first rows, for the next time the screen is shown. */
    public void onHide() {
        for (ListView list : lists) {
            list.setSelection(0);
        }
    }

    public void applyThemeColor(TypedValue background) {
        setBackgroundResource(background.resourceId);
    }
}
