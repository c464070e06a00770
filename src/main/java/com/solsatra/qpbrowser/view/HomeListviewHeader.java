/*
 * Builds the home-list header, which holds a weather panel and a grid of site shortcuts. The
 * constructor inflates the layout, wires the views and fills the grid from the controller's
 * bookmarks. Later, refreshItems replaces those entries with the controller's history whenever the
 * static needRefresh flag is set. A tap on a grid cell goes through a chain of title and URL
 * rules: it either starts an activity or hands a URL to the OnUrlSelectListener through openUrl.
 * updateWeather fills the panel from a DownloadEntity2, and onClick handles the mode button and
 * the weather views.
 */
package com.solsatra.qpbrowser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ld.app.yiliubagame.GameListActivity;
import com.tormetra.publiccode.activity.news.NewslistpageActivity;
import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.BrowserActivity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.ChoiceCityActivity;
import com.solsatra.qpbrowser.EditActivity;
import com.solsatra.qpbrowser.adapter.GridViewAdapter;
import com.solsatra.qpbrowser.core.controller.BrowserCallback;
import com.solsatra.qpbrowser.entity.SiteEntry;
import com.solsatra.qpbrowser.entity.DownloadEntity2;
import com.solsatra.qpbrowser.favorite.HomeFragment;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.AppConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class HomeListviewHeader extends RelativeLayout implements View.OnClickListener {

    /**
     * Used for preferences, intents and Glide. The long-click handler casts it to Activity and the
     * city handler casts it to BrowserActivity, so the header must be built with such a context.
     */
    private Context context;
    /**
     * Receives every URL that leaves this header through openUrl.
     */
    private HomeFragment.OnUrlSelectListener listener;

    /**
     * Supplies the bookmarks and history for the grid, and takes the load-stop, drawer, overlay
     * and error calls.
     */
    private BrowserCallback controller;
    private LayoutInflater inflater;

    // View
    private RelativeLayout weatherLayout;
    private TextView cityText;
    private TextView locationText;
    private TextView windText;
    private TextView temperatureText;
    private TextView descriptionText;
    private ColorAndCornerTextView airQualityView;
    private ImageView modeButton;
    private ImageView weatherIcon;
    private View weatherPanel;//天气布局

    GridView gridView;
    GridViewAdapter adapter;
    /**
     * This is the adapter's backing list. It is cleared and refilled in place, so
     * notifyDataSetChanged is enough for the grid to show new contents.
     */
    private List<SiteEntry> items = new ArrayList<>();

    /**
     * Prefix for weather icons; updateWeather appends a day or night subpath and the icon file
     * name.
     */
    String iconBaseUrl = "http://assets.weather.example/hwz/images/weather/";
    /**
     * Static, so it is shared by every instance: requestRefresh sets it and refreshItems clears it
     * after reloading.
     */
    public static boolean needRefresh = false;
    private String versionName;
    private Handler mHandler=new Handler();


    /**
     * If the package lookup throws NameNotFoundException, versionName stays null and construction
     * carries on.
     */
    public HomeListviewHeader(Context context, HomeFragment.OnUrlSelectListener listener, BrowserCallback controller) {
        super(context);
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        String packege;
        try {
            packege = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packege, 0).versionName;
            String reviewed = PreferenceStore.isReviewed(context, versionName);
            TextUtils.equals(reviewed, "1");
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The layout must be inflated before setupGridView, because setupGridView looks up
        // R.id.gridview in it. The controller must be assigned before its bookmarks are read.
        inflateLayout();
        this.controller = controller;
        // The grid starts with bookmarks; refreshItems later swaps them for history.
        items.addAll(controller.getBookmarks());
        setupGridView();
    }

    private void setupGridView() {
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new GridViewAdapter(context, items);
        gridView.setAdapter(adapter);
        gridView.requestFocus();
        // 移动超过最小滑动间距时消费触摸事件
        gridView.setOnTouchListener(new OnTouchListener() {
            int downY;
            int moveY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = (int) event.getY();
                        String downToastMsg = "ACTION_DOWN: downY:" + downY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveY = (int) event.getY();
                        int moveDisTance = ViewConfiguration.get(getContext()).getScaledTouchSlop();// 屏幕能滑动的最小间距
                        String moveToastMsg = "onTouch: moveY:" + moveY;
                        if (Math.abs(moveY - downY) > moveDisTance) { //如果移动距离大于滑动的最小间距
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell calls onLoadStop but has no return, so it still goes through the
                // URL routing below. Other cells report their site id, which must be numeric when
                // non-empty because Integer.parseInt throws otherwise.
                if (position == adapter.getCount() - 1) {
                    controller.onLoadStop();
                } else {
                    String cid = items.get(position).getSiteId();
                    if (cid != null && !cid.isEmpty()) {
                        BrowserUtils.reportWebsiteClick(2, Integer.parseInt(cid),context);
                    }
                }
                // Only the first matching branch applies. The title must equal "小说" exactly, while
                // the game check only needs the title to contain "游戏". The other branches test the
                // URL.
                String spurl = items.get(position).getUrl();
                String url = spurl;
                String spname = items.get(position).getTitle();
                String spgameurl;
                if (spname.equals("小说")) {
                    spgameurl = AppConstants.getBookUrl();
                    url = spgameurl;
                } else if (spname.contains("游戏")) {
                    // When reviewed and the URL is a device Android URL, GameListActivity starts
                    // and routing stops. When reviewed without such a URL, spurl is opened
                    // unchanged. When not reviewed, the "spgameurl" preference is used, with a
                    // built-in default.
                    if (PreferenceStore.isReviewed(context)) {
                        if (AppConstants.isDeviceAndroidUrl(spurl)) {
                            Intent intent = new Intent(context, GameListActivity.class);
                            intent.putExtra("url", spurl);
                            DeviceUtils.startActivitySafely(context, intent);
                            return;
                        }
                    } else {
                        url = PreferenceStore.getString(context, "spgameurl", "http://wap.gamersky.com/news/");
                    }
                } else if (spurl.contains("opgirl.cn")) {
                    if (AppConstants.matchesRegionRule()) {
                        url = ServerConfig.getInstance().getOpgirlUrl();
                    }
                } else if (spurl.contains("s=myfilm")) {
                    if (AppConstants.matchesRegionRule()) {
                        url = ServerConfig.getInstance().getFilmUrl(context);
                    }
                } else if (url.equals("https://news.portal.example/newshome?deviceid=")) {
                    boolean matchesRegionRule = AppConstants.matchesRegionRule();
                    if (!matchesRegionRule) {
                        new NewslistpageActivity();
                        DeviceUtils.startActivitySafely(context, new Intent(context, NewslistpageActivity.class));
                        return;
                    }
                }
                openUrl(url);
            }
        });
        // Returning false on the last cell leaves its long press unhandled. Every other cell stops
        // loading and opens EditActivity for a result, with no transition animation.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == adapter.getCount() - 1) {
                    return false;
                } else {
                    controller.onLoadStop();
                    // 进入编辑状态
                    Intent intent = new Intent(context, EditActivity.class);
                    ((Activity) context).startActivityForResult(intent, 102);
                    ((Activity) context).overridePendingTransition(0, 0);
                    return true;
                }
            }
        });
    }

    private void applyMeasureSpecs() {
        int widthMeasureMode = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);
        int heightMeasureMode = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
    }

    /**
     * Every outgoing URL passes through here, so the opgirl.cn substitution under the region rule
     * also covers the weather search URLs built in onClick.
     */
    private void openUrl(String url) {
        if (url.contains("opgirl.cn") && AppConstants.matchesRegionRule())
            url = ServerConfig.getInstance().getOpgirlUrl();
        listener.onUrlSelected(url);
    }


    /**
     * The layout is inflated directly into this RelativeLayout, with zero padding.
     */
    private void inflateLayout() {
        setPadding(0, 0, 0, 0);
        inflater.inflate(R.layout.homelistview_header, this);
        initViews();
    }

    private List<View> themedViews = new ArrayList<View>();

    /**
     * The whole weather layout is shown only when checkLaunchFlag is true. Every clickable view
     * below sends its clicks to this class's onClick.
     */
    private void initViews() {
        weatherLayout =findViewById(R.id.weather_layout);
        if (AppConstants.checkLaunchFlag(context)) {
            weatherLayout.setVisibility(VISIBLE);
        } else {
            weatherLayout.setVisibility(GONE);
        }
        weatherIcon = findViewById(R.id.weather_icon);
        cityText = (TextView) findViewById(R.id.city_text);
        locationText = findViewById(R.id.location_text);
        airQualityView = (ColorAndCornerTextView) findViewById(R.id.quality_text);
        windText = (TextView) findViewById(R.id.wind_text);
        temperatureText = findViewById(R.id.temperature_text);
        descriptionText = (TextView) findViewById(R.id.description_text);
        themedViews.add(cityText);
        themedViews.add(locationText);
        themedViews.add(temperatureText);
        themedViews.add(weatherIcon);

        themedViews.add(airQualityView);

        // currentHour is set here and read again in updateWeather before an icon is chosen.
        Calendar calendar = Calendar.getInstance();
        //当前小时
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        //当前天
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        modeButton = (ImageView) findViewById(R.id.mode_button);
        modeButton.setOnClickListener(this);
        temperatureText.setOnClickListener(this);// 跳转到新闻天气页面

        airQualityView.setOnClickListener(this);// 跳转到新闻天气页面

        weatherIcon.setOnClickListener(this);
        locationText.setOnClickListener(this);
        //天气布局
        weatherPanel = findViewById(R.id.weather_panel);
        weatherPanel.setOnClickListener(this);
        cityText.setOnClickListener(this);
        // The mode icon mirrors the stored news-open flag, so it is right as soon as the view is
        // built.
        setBtnBg(PreferenceStore.isNewsOpen(context));
    }

    /**
     * Flips the stored news-open flag, then reads it back to pick the button icon.
     */
    private void toggleNightMode() {
        boolean mode = !PreferenceStore.isNewsOpen(context);
        PreferenceStore.setNewsOpen(context, mode);
        setBtnBg(PreferenceStore.isNewsOpen(context));
    }

    /**
     * Forces a reload even when no refresh was pending.
     */
    public void requestRefresh() {
        needRefresh = true;
        refreshItems();
    }

    /**
     * Does nothing unless needRefresh is set; after one reload the flag is false, so repeated
     * calls are no-ops.
     */
    public void refreshItems() {
        if (needRefresh) {
            items.clear();
            items.addAll(controller.getHistory());
            adapter.notifyDataSetChanged();
            needRefresh = false;
        }
    }

    /**
     * Always reloads the grid from history before choosing the night or day selector and
     * description background.
     */
    public void applyTheme() {
        requestRefresh();
        if (BrowserApplication.isNightMode) {
            gridView.setSelector(R.drawable.selector_night_bg);
            descriptionText.setBackgroundResource(R.color.colorotherbg);
        } else {
            gridView.setSelector(R.drawable.selector_bg);
            descriptionText.setBackgroundResource(R.color.white);
        }
    }

    int currentHour;

    /**
     * Each air-quality band needs progress strictly above its lower bound. For example, 150 is not
     * above 150 but is above 100, so it shows "轻污150" on #c9af00; 50 falls through to "优50".
     */
    public void updateWeather(DownloadEntity2 entity) {
        cityText.setText(entity.fileName);// 城市
        descriptionText.setText(entity.url);// 地址
        windText.setText(entity.userAgent);// 风向
        if (entity.progress > 300) {
            airQualityView.setCtvText("严重" + entity.progress);// 空气质量
            airQualityView.setCtvBackgroundColor(Color.parseColor("#910000"));

        } else if (entity.progress > 200) {
            airQualityView.setCtvText("重污" + entity.progress);// 空气质量
            airQualityView.setCtvBackgroundColor(Color.parseColor("#910000"));

        } else if (entity.progress > 150) {
            airQualityView.setCtvText("中污" + entity.progress);// 空气质量
            airQualityView.setCtvBackgroundColor(Color.parseColor("#910000"));

        } else if (entity.progress > 100) {
            airQualityView.setCtvText("轻污" + entity.progress);// 空气质量
            airQualityView.setCtvBackgroundColor(Color.parseColor("#c9af00"));

        } else if (entity.progress > 50) {
            airQualityView.setCtvText("良" + entity.progress);// 空气质量
            airQualityView.setCtvBackgroundColor(Color.parseColor("#1bbe00"));

        } else {
            airQualityView.setCtvText("优" + entity.progress);// 空气质量
            airQualityView.setCtvBackgroundColor(Color.parseColor("#1bbe00"));
        }

        if (entity.path != null && entity.path.indexOf("：") + 1 <= entity.path.length() - 2) {
            // Keeps the text after the first full-width colon and drops the last two characters.
            // For "t：18xy" it shows "18°". Without a colon the whole string is used, minus two
            // characters. A text with nothing there, such as a missing date, leaves it as it is.
            temperatureText.setText(entity.path.substring(entity.path.indexOf("：") + 1, entity.path.length() - 2) + "°");// 温度
        }
        // Before hour 15, the icon comes from mimeType; otherwise it comes from cookie. Only the
        // text after the last "/" is kept: mimeType "a/b/3.png" in day theme gives iconBaseUrl +
        // "day/3.png", and night theme inserts "nightmode/". If the chosen field is null, icon
        // stays null.
        String icon = null;
        currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (currentHour < 15) {//是否是白天
            if (entity.mimeType != null) {

                if (BrowserApplication.isNightMode) {
                    icon = iconBaseUrl + "nightmode/day/" + entity.mimeType.substring(entity.mimeType.lastIndexOf("/") + 1, entity.mimeType.length());
                } else {
                    icon = iconBaseUrl + "day/" + entity.mimeType.substring(entity.mimeType.lastIndexOf("/") + 1, entity.mimeType.length());

                }
            }
        } else {//晚上
            if (entity.cookie != null) {

                if (BrowserApplication.isNightMode) {
                    icon = iconBaseUrl + "nightmode/night/" + entity.cookie.substring(entity.cookie.lastIndexOf("/") + 1, entity.cookie.length());
                } else {
                    icon = iconBaseUrl + "night/" + entity.cookie.substring(entity.cookie.lastIndexOf("/") + 1, entity.cookie.length());
                }
            }
        }
        Glide.with(context).load(icon).into(weatherIcon);//天气图标
        // The panel becomes visible only once weather data has been applied.
        weatherPanel.setVisibility(VISIBLE);
        applyMeasureSpecs();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mode_button:
                // The mode button does nothing while news is open after the first run. Otherwise
                // it toggles the flag and opens the drawer, then hides the overlay or shows the
                // error view depending on the new value.
                if (PreferenceStore.isNewsOpen(context) && !controller.isFirstRun()) {
                    return;
                }
                toggleNightMode();
                controller.openDrawer();
                if (PreferenceStore.isNewsOpen(context)) {
                    controller.hideOverlay();
                } else {
                    controller.showError();
                }
                break;

            // The city label and the whole panel both open city selection for a result, through a
            // cast to BrowserActivity.
            case R.id.city_text://选择城市
            case R.id.weather_panel:
                Intent intent1 = new Intent(context, ChoiceCityActivity.class);
                ((BrowserActivity) context).startActivityForResult(intent1, 110);// 跳转到选择城市页面
                break;

            case R.id.weather_icon:
            case R.id.location_text:
            case R.id.temperature_text:
            case R.id.quality_text:
                // The search URL is the configured prefix followed by the current city text and
                // "天气", so city "X" gives prefix + "X天气".
                String weatherUrl = ServerConfig.getInstance().getSearchUrl(context) + cityText.getText().toString() + "天气";
                openUrl(weatherUrl);

                break;
        }
    }

    /**
     * The null check lets this public method be called before initViews has found the button.
     */
    public void setBtnBg(boolean mode) {
        if (modeButton != null) {
            modeButton.setImageResource(mode ? R.drawable.ic_daytime : R.drawable.ic_nighttime);
        }
    }

}
