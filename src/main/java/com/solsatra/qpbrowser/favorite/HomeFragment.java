/*
 * Builds the browser home screen: a header list that sits either above a tabbed news pager or
 * alone in its own scroll view, plus nine news channel pages switched by a sliding tab strip.
 * onViewCreated creates the page array, then initViews wires the header and, when the launch flag
 * check passes, the pager and tabs. A Runnable posted from onViewCreated later measures grid
 * widths and moves the header out when news is off. newInstance stores the callback and tab in
 * static fields that later callbacks read. moveHeaderToTop and moveHeaderToBottom switch the
 * header between containers, and needsRefresh defers that switch until the fragment is shown
 * again.
 */
package com.solsatra.qpbrowser.favorite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.tormetra.publiccode.channel.ChannelTypeMapper;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.dalneRen.update.AppUpdater;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.FloatWindowManager;
import com.solsatra.qpbrowser.SplashAdActivity;
import com.solsatra.qpbrowser.core.controller.BrowserCallback;
import com.solsatra.qpbrowser.core.controller.Tab;
import com.solsatra.qpbrowser.entity.DownloadEntity2;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.HomeListviewHeader;
import com.solsatra.qpbrowser.view.TabViewPager;
import com.solsatra.qpbrowser.view.headerScrollView.ClickScrollView;
import com.solsatra.qpbrowser.view.headerScrollView.HeaderScrollView;
import com.solsatra.qpbrowser.view.headerScrollView.ScrollContainerHelper;

import org.adblockplus.libadblockplus.R;

public class HomeFragment extends BaseFragment implements ScrollContainerHelper.ScrollableContainer{
    /**
     * Static, so it is shared by every instance and replaced on each newInstance call;
     * onActivityCreated, initViews and onHiddenChanged all read it.
     */
    private static BrowserCallback controller;
    /**
     * Public static, starts as "0" and is set to the mapped id of the selected channel name on
     * each page change.
     */
    public static String channelId = "0";
    SlidingTabLayout tabLayout;
    TabViewPager viewPager;
    NewsFragment currentFragment;
    ClickScrollView listScrollView,scrollView;
    LinearLayout headerLayout;
    View rootView;
    HeaderScrollView headerScrollView;
    HomeListviewHeader listHeader;
    String umengChannel;
    String[] channelNames = {"推荐", "视频", "社会", "体育", "娱乐", "财经", "国际", "游戏","军事"};
    /**
     * Same length as channelNames, so index i in both arrays refers to the same page and tab
     * title.
     */
    private NewsFragment[] fragments = new NewsFragment[channelNames.length];
    /**
     * Set in layoutRunnable from the display's shorter side.
     */
    int gridWidthFour, gridWidthThree;
    /**
     * Static and set to false the first time the splash is launched, so later view creations in
     * the same process skip it and run the update check instead.
     */
    public static boolean showSplash = true;
    String keyword = "";
    /**
     * Set by requestRefresh and consumed, then cleared, in onHiddenChanged when the fragment is
     * shown again.
     */
    public boolean needsRefresh = false;
    private static Tab currentTab;
    private Context context;
    private boolean hasPermission = false;

    /**
     * Makes a fresh page for each channel, and currentFragment starts at page 0 so
     * getScrollableView has a target before any page change.
     */
    private void initFragments() {
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = new NewsFragment();
        }
        currentFragment = fragments[0];
    }
    private void setupViewPager() {
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.length;
            }
            @Override
            public Fragment getItem(int position) {
                NewsFragment fragment = fragments[position];
                // Binds each page to its channel whenever the adapter asks for a new item, passing
                // the mapped id with the shared listener and keyword.
                fragment.setChannel(ChannelTypeMapper.toChannelId(channelNames[position]), listener, keyword);
                return fragment;
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return channelNames[position];
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Keeps the array on the page instances the fragment manager actually attached.
                NewsFragment fragment = (NewsFragment) super.instantiateItem(container, position);
                fragments[position] = fragment;
                // Only the visible page updates currentFragment, so pages created off screen for
                // neighbours don't replace it.
                if (position == viewPager.getCurrentItem()) {
                    currentFragment = fragment;
                }
                return fragment;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
                // Cleared on every page switch, as onHomeSelected also does.
                DeviceUtils.enabled = false;
                // 更新当前页面
                String channelName = channelNames[position];
                currentFragment = fragments[position];
                channelId=ChannelTypeMapper.toChannelId(channelName);
                if (fragments != null && fragments.length > 0) {
                    currentFragment = fragments[position];
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tap moves the pager, and the colours are set here as well as in
                // onPageSelected.
                viewPager.setCurrentItem(position);
                updateTabColors(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // 设置默认选中项
        updateTabColors(0);
    }


    private void initViews() {
        headerScrollView=rootView.findViewById(R.id.headerScrollview);
        scrollView= rootView.findViewById(R.id.layout);
        headerLayout = rootView.findViewById(R.id.headerLayout);
        listScrollView = rootView.findViewById(R.id.listScrollView);
        // The header gets the same listener and controller as the pages.
        listHeader = new HomeListviewHeader(c, listener, controller);
        // 只有在scrollView没有child（==0）时才添加列表头
        if (scrollView.getChildCount() == 0) {
            scrollView.addView(listHeader);
        }

        tabLayout= rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.vp_content);

        // When the check fails, setupViewPager never runs, so the pager gets no adapter and the
        // header scroll view gets no scrollable container.
        if (AppConstants.checkLaunchFlag(c)) {
            // Registers this fragment so the header scroll view asks getScrollableView for the
            // current page's list.
            headerScrollView.setCurrentScrollableContainer(this);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            setupViewPager();
        } else {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * The callback and tab go into static fields rather than fragment arguments, so the latest
     * call wins for every instance.
     */
    public static HomeFragment newInstance(BrowserCallback callback, Tab tab) {
        controller = callback;
        currentTab = tab;
        return new HomeFragment();
    }

    private void updateTabColors(int selectedPosition) {
        // The fixed bound 9 matches the nine channel names. Example: selecting 2 gives titles 0, 1
        // and 3 to 8 the default face and normal colour, and title 2 bold with the selected
        // colour.
        for (int i = 0; i < 9; i++) {
            if (i != selectedPosition) {
                tabLayout.getTitleView(i).setTypeface(Typeface.DEFAULT);
                tabLayout.getTitleView(i).setTextColor(getResources().getColor(R.color.tab_text_normal));
            }
        }

        tabLayout.getTitleView(selectedPosition).setTypeface(Typeface.DEFAULT_BOLD);
        tabLayout.getTitleView(selectedPosition).setTextColor(getResources().getColor(R.color.tab_text_selected));
    }

    //刷新列表头
    public void refreshListHeader() {
        if (listHeader != null) {
            listHeader.refreshItems();
        }
    }

    public void bindHeaderItem(DownloadEntity2 filterItem) {
        listHeader.updateWeather(filterItem);
    }

    @Override
    public View getScrollableView() {
        // currentFragment follows the selected page through onPageSelected and instantiateItem.
        return currentFragment.recyclerView;
    }

    //重置页面位置
    public void resetScroll() {
        // Each container is scrolled only when it holds a child.
        if (headerScrollView.getChildCount() != 0) {
            headerScrollView.scrollTo(0, 0);
        }
        if (listScrollView.getChildCount() != 0) {
            listScrollView.scrollTo(0, 0);
        }
        // 额外滚动RecyclerView到第一个item
        if (currentFragment != null && currentFragment.recyclerView != null) {
            currentFragment.recyclerView.scrollToPosition(0);
        }
    }

    /**
     * True while the header shows in full at the top of the news pages.
     */
    public boolean isHeaderExpanded() {
        // Returns false before initViews, when the field is still null, and after moveHeaderToTop
        // hides the view.
        return headerScrollView != null && headerScrollView.getVisibility() == View.VISIBLE
                && headerScrollView.getScrollY() == 0;
    }

    //把列表头移入listScrollView
    public void moveHeaderToTop() {
        // Removing first is needed because Android throws IllegalStateException when a view that
        // still has a parent is added to another.
        scrollView.removeView(listHeader);
        listScrollView.setVisibility(View.VISIBLE);
        if (listScrollView.getChildCount() == 0) {
            listScrollView.addView(listHeader);
        }
        listScrollView.scrollTo(0, 0);
        headerScrollView.setVisibility(View.GONE);
        // Passes false, where moveHeaderToBottom passes true.
        listHeader.setBtnBg(false);
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The static application flag is consumed by whichever of this method or onHiddenChanged
        // sees it first, then cleared so the refresh runs once.
        if (BrowserApplication.refreshPending) {
            controller.refreshAll();
            BrowserApplication.refreshPending = false;
        }
        // Fills the header from the controller's store only when it returns a value.
        DownloadEntity2 filterItem = controller.getScriptStore();
        if (filterItem != null) {
            listHeader.updateWeather(filterItem);
        }
    }

    /**
     * 计算格子宽度，并在新闻关闭时把列表头移入listScrollView
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The check and the casts of c to Activity guard work that runs later from a posted
            // message, when the activity may be finishing.
            if (c != null && !((Activity) c).isFinishing()) {
                Display display = ((Activity) c).getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                // Uses the shorter side so grid widths stay the same in landscape. Example: 1080
                // by 1920 gives 1080; if dpToPx(46) is 138, four columns are (1080-138)/4 = 235
                // and three are 314.
                if (width > display.getHeight()) {
                    width = display.getHeight();
                }
                gridWidthFour = (width - BrowserUtils.dpToPx(46)) / 4;
                gridWidthThree = (width - BrowserUtils.dpToPx(46)) / 3;
                try {
                    PackageManager packageManager = c.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(c.getPackageName(),
                            PackageManager.GET_META_DATA);
                    // If the package lookup fails, the exception is printed and umengChannel stays
                    // null.
                    umengChannel = applicationInfo.metaData.getString("UMENG_CHANNEL");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Moves the header out when news is closed; unlike moveHeaderToTop, it adds
                // without checking for an existing child.
                if (!PreferenceStore.isNewsOpen(c)) {
                    scrollView.removeView(listHeader);
                    listScrollView.setVisibility(View.VISIBLE);
                    listScrollView.addView(listHeader);
                    headerScrollView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 宿主Activity实现的监听器
     */
    private OnUrlSelectListener listener;

    /**
     * The host activity implements this to receive URLs picked from the header or the pages.
     */
    public interface OnUrlSelectListener {
        void onUrlSelected(String url);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        try {
            // A host that doesn't implement the interface leaves listener null, and that null is
            // passed on to the header and every page.
            listener = (OnUrlSelectListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // On each reshow, the controller gets the static currentTab and the header reloads.
            controller.onTabSelected(currentTab);
            //每次重新显示时刷新列表头
            refreshListHeader();
            // The deferred move picks its direction from the news setting at the moment the
            // fragment reappears.
            if (needsRefresh) {
                if (PreferenceStore.isNewsOpen(c)) {
                    moveHeaderToBottom();
                } else {
                    moveHeaderToTop();
                }
                needsRefresh = false;
            }
            if (BrowserApplication.refreshPending) {
                controller.onResumeView();
                controller.setLoadingState(true);
                FloatWindowManager.hideFloatWindow(c);
                controller.clearState();
                BrowserApplication.refreshPending = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        listHeader.refreshItems();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hasPermission = PreferenceStore.isReviewed(c);
        boolean isReviewed =hasPermission;
        // The splash starts, with request code 601, only when the flag is still set, the app is
        // reviewed, isWyBlack is false and the user isn't new; otherwise the update check runs.
        if (showSplash && isReviewed && !ConfigPrefs.isWyBlack(c) && !DeviceUtils.isNewUser(c)) {
            showSplash = false;
            Intent intent = new Intent(c, SplashAdActivity.class);
            ((Activity) c).startActivityForResult(intent, 601);
            ((Activity) c).overridePendingTransition(0, 0);
        } else {
            AppUpdater appUpdater = new AppUpdater(
                    (Activity) c,R.drawable.icon, 1,null);
            appUpdater.checkUpdate();
        }
        rootView = view;
        ((Activity) c).getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(layoutRunnable);
            }
        });
        // Must come before initViews, because setupViewPager's adapter reads the page array.
        initFragments();
        initViews();
    }
    //首页选中
    public void onHomeSelected() {
        DeviceUtils.enabled = false;
        resetScroll(); //重置滚动位置
        // With news closed, only the scroll reset runs.
        if (!PreferenceStore.isNewsOpen(c)) {
            return;
        }
        updateTabColors(viewPager.getCurrentItem());
        if (currentFragment != null) {
            currentFragment.refresh(); //刷新当前页数据
        }
        listHeader.refreshItems(); //刷新列表头数据
        controller.onPageFinished();
    }

    public void refreshOnResume() {
        if (listHeader != null) {
            listHeader.requestRefresh();
        }
        // Re-reads the review flag each time this is called.
        hasPermission = PreferenceStore.isReviewed(c);
    }

    public void applyTheme() {
        TypedValue backgroundValue = new TypedValue();
        TypedValue textColorValue = new TypedValue();
        Resources.Theme theme = c.getTheme();
        getResources();
        // Resolves theme attributes, and their resourceId values become the backgrounds below.
        theme.resolveAttribute(R.attr.listviewbg, backgroundValue, true);
        theme.resolveAttribute(R.attr.alertdialog_buttonbg, textColorValue, true);
        headerLayout.setBackgroundResource(backgroundValue.resourceId);
        tabLayout.setBackgroundResource(backgroundValue.resourceId);
        viewPager.setBackgroundResource(backgroundValue.resourceId);
        for (int i = 0; i < fragments.length; i++) {
            ViewGroup recyclerView = fragments[i].recyclerView;
            RecyclerView.Adapter adapter2 = fragments[i].adapter;
            // Pages whose list is not yet created are skipped; the others rebind their rows so
            // items pick up the new theme.
            if (recyclerView != null) {
                recyclerView.setBackgroundResource(backgroundValue.resourceId);
                adapter2.notifyDataSetChanged();
            }
        }
        listHeader.applyTheme();
        DownloadEntity2 filterItem = controller.getScriptStore();
        if (filterItem != null) {
            listHeader.updateWeather(filterItem);
        }
    }
    //标记列表头需要刷新
    public void markHeaderChanged() {
        // Sets a static flag on HomeListviewHeader, which every header instance shares.
        HomeListviewHeader.needRefresh = true;
    }

    public void requestRefresh() {
        needsRefresh = true;
    }

    //设置列表头UI
    public void moveHeaderToBottom() {
        listScrollView.removeView(listHeader);
        listScrollView.setVisibility(View.GONE);
        headerScrollView.setVisibility(View.VISIBLE);
        headerScrollView.scrollTo(0, 0);
        // Adds the header only when scrollView is empty, so repeated calls don't stack copies.
        if (scrollView.getChildCount() == 0) {
            scrollView.addView(listHeader);
        }
        listHeader.setBtnBg(true);
    }
    public boolean canChildScroll() {
        // Always true.
        return true;
    }
}
