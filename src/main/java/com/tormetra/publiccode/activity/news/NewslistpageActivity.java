/*
 * Tabbed news screen: nine named channels, each a NewsFeedFragment inside a ViewPager that is
 * linked to an XTabLayout. Selecting a page maps that channel's title to a type id and stores it
 * in the static currentTypeId. When there is no network, a retry view replaces the tabs and the
 * pager. The base class sets the layout and the title-bar theme, and this class then looks up its
 * views, themes the title and tabs, checks the network and builds the pager.
 */
package com.tormetra.publiccode.activity.news;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.channel.ChannelTypeMapper;
import com.tormetra.publiccode.newsfeed.NewsFeedFragment;
import com.tormetra.publiccode.util.MyCompanyDataReportUtil;
import com.tormetra.publiccode.util.AppUtils;

import java.util.ArrayList;

public class NewslistpageActivity extends BaseActivity {


    /**
     * Looked up in onCreate; the theme and network methods use it, so they must run after the
     * lookup.
     */
    XTabLayout tabLayout;
    ViewPager viewPager;

    private ConstraintLayout noNetworkLayout;

    // 栏目名
    String[] titles = new String[]{"推荐", "视频", "社会", "体育", "娱乐", "财经", "国际", "游戏", "军事"};
    /**
     * Holds one fragment per title, at the same index, so a position means the same thing in
     * titles, fragments and the tabs.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Static and shared across instances, reset in onCreate and updated when a page is selected. ViewPager does not
     * report the first page as selected, so it stays "0" until the user changes tabs.
     */
    public static String currentTypeId = "0";

    /**
     * Appends to the list, so it runs once per onCreate.
     */
    private void initFragments() {
        for (int i = 0; i < titles.length; i++) {
            fragments.add(new NewsFeedFragment(titles[i]));
        }
    }

    private void applyTitleTheme() {
        TextView titleTextView = findViewById(R.id.title_title_tv);
        if (nightMode) {
            titleTextView.setTextColor(Color.parseColor("#FFFFFF"));
            ConstraintLayout nightConstraintLayout = findViewById(R.id.constra_news);
            // Night mode: white title and tab text on the dark background also used by
            // BaseActivity.
            tabLayout.setBackgroundColor(Color.parseColor("#111111"));
            tabLayout.setTabTextColors(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
            // Normal tabs white, selected tab #DD5B6B.
            tabLayout.setTabTextColors(Color.parseColor("#FFFFFF"), Color.parseColor("#DD5B6B"));
            nightConstraintLayout.setBackgroundColor(Color.parseColor("#111111"));
        } else {
            String packageName = getPackageName();
            // In day mode only these packages get a white title, to match their colored title
            // bars; any other package keeps the layout's color.
            switch (packageName) {
                case "com.jx.minibrowser":
                case "com.solsatra.qpbrowser":
                case "com.my.browserplus":
                case "com.jx.privatebrowser":
                    titleTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    break;
            }
        }
    }

    private void setupRefresh() {
        // 无网重试
        findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                // Retry only re-checks connectivity and toggles the views; it does not reload the
                // fragments.
                updateNetworkView();
            }
        });
    }

    private void initTitleAndPager() {
        TextView titleTextView = findViewById(R.id.title_title_tv);
        titleTextView.setText("最热头条");
        viewPager.setOffscreenPageLimit(0);
        tabLayout.setFocusableInTouchMode(true);
    }

    private void setupViewPager() {
        // The adapter gets the same list object, so it sees the fragments added by initFragments.
        NewsPagerAdapter adapter = new NewsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions line up with titles, so the selected page's title picks its type id.
                currentTypeId = ChannelTypeMapper.toTypeId(titles[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // setupWithViewPager creates the tabs from the adapter, which supplies no page titles, so
        // the loop below names each tab afterwards; it expects one tab per title.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null skips restoring saved state, so old fragments are not brought back and a
        // fresh set is built each time.
        super.onCreate(null);

        // A static flag on the report helper, set on every creation of this screen.
        MyCompanyDataReportUtil.isStartAddReportItem=true;
        // Reset because it is static and may still hold a value from an earlier instance.
        currentTypeId = "0";

        tabLayout = findViewById(R.id.toolbar_tabs);
        viewPager = findViewById(R.id.viewpagers);
        noNetworkLayout = findViewById(R.id.cons_refresh);

        // Runs after the view lookups, since both it and updateNetworkView use tabLayout.
        applyTitleTheme();
        updateNetworkView();
        setupRefresh();
        initTitleAndPager();
        // The fragments must exist before setupViewPager hands the list to the adapter.
        initFragments();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        // The list is cleared after super.onDestroy, and the adapter shares it.
        super.onDestroy();
        // 清空 Fragment 列表
        fragments.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_listpage;
    }

    public void updateNetworkView() {
        // Uses the device's current connectivity; the overload below also lets callers show the
        // retry view while online.
        updateNetworkView(AppUtils.isNetworkAvailable(this));
    }

    /** online false shows the retry view, also when the network is up but the news can't be had. */
    public void updateNetworkView(boolean online) {
        if (!online) {
            noNetworkLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        } else {
            noNetworkLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plain index-based adapter over the shared fragment list, with one page per entry.
     */
    public class NewsPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public NewsPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
