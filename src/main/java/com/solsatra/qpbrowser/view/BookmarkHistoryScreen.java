/*
 * Builds a tabbed pager screen for bookmarks and history inside BookmarkHistoryActivity, joining a
 * PagerSlidingTabStrip to a ViewPager backed by TabPagerAdapter. All setup runs once from the
 * constructor: the layout is inflated, the tab strip is styled, and the adapter is created with
 * the activity's support fragment manager and the bookmarkMode flag. A title reported by the
 * adapter is forwarded to the activity's OnUrlSelectedListener. The screen can also open on a page
 * other than the first.
 */
package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.solsatra.qpbrowser.BookmarkHistoryActivity;
import com.solsatra.qpbrowser.adapter.MainPagerAdapter;
import com.solsatra.qpbrowser.adapter.TabPagerAdapter;
import com.solsatra.qpbrowser.utils.BrowserUtils;

import org.adblockplus.libadblockplus.R;

//Bookmarks and Browser history View Component (wrappper for pager and fragments)
public class BookmarkHistoryScreen extends FrameLayout {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter pagerAdapter;
    private Context context;

    private BookmarkHistoryActivity.OnUrlSelectedListener listener;
    private boolean bookmarkMode;
    private int initialPage;

    public BookmarkHistoryScreen(Context context, BookmarkHistoryActivity.OnUrlSelectedListener listener,
                                 final int initialPage, final boolean bookmarkMode) {
        super(context);

        this.context = context;
        this.listener = listener;
        this.initialPage = initialPage;
        this.bookmarkMode = bookmarkMode;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_tab_pager, this);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        tabStrip.setShouldExpand(true);
        tabStrip.setTextColorResource(R.drawable.fragment_tab_text);
        tabStrip.setTextSize(BrowserUtils.spToPx(16.0F));
        tabStrip.setIndicatorColorResource(R.color.main_tab_indicator);
        tabStrip.setIndicatorHeight(BrowserUtils.dpToPx(3));
        tabStrip.setIndicatorInteval(BrowserUtils.dpToPx(5));
        tabStrip.setUnderlineHeight(BrowserUtils.dpToPx(1));
        tabStrip.setUnderlineColorResource(R.color.gray);
        // Converts 4 dp to pixels for the gap between pages; for example, it gives 8 px at density
        // 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // The context must be the BookmarkHistoryActivity itself, because it is cast to reach its
        // fragment manager; any other context throws ClassCastException.
        pagerAdapter = new TabPagerAdapter(((BookmarkHistoryActivity) context).getSupportFragmentManager(), context, bookmarkMode);
        pagerAdapter.setListener(new MainPagerAdapter.OnTitleChangeListener() {
            @Override
            public void onTitleChanged(String title) {
                // The adapter's title string is passed on as is to onUrlSelected.
                listener.onUrlSelected(title);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during a single swipe, so resetFragments runs
                // repeatedly, not once per page change.
                pagerAdapter.resetFragments();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Page 0 is the pager's default, so only other pages need setCurrentItem.
        if (initialPage != 0)
            viewPager.setCurrentItem(initialPage);
    }

}
