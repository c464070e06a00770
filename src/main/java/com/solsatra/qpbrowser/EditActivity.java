/*
 * A screen for rearranging the home shortcuts in a drag-and-drop grid, with a weather header above
 * it. onCreate starts the weather lookup. The lookup reuses cached JSON while the stored expiry is
 * in the future; otherwise it queries the server for the saved city, or uses a location fix when
 * no city is saved. parseWeatherData stores the result in the generic fields of a DownloadEntity2
 * and posts message 100, and uiHandler draws the header from it. Shortcuts are read from
 * HistoryDao into items before the DragAdapter is built. The back icon and the back key both save
 * the adapter's order and finish with result 200.
 */
package com.solsatra.qpbrowser;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bumptech.glide.Glide;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.StatusBarStyler;
import com.solsatra.qpbrowser.adapter.DragAdapter;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.database.DatabaseManager;
import com.solsatra.qpbrowser.database.HistoryDao;
import com.solsatra.qpbrowser.entity.DownloadEntity2;
import com.solsatra.qpbrowser.entity.PageInfoEntity;
import com.solsatra.qpbrowser.entity.SiteEntry;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.LocationHelper;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.ColorAndCornerTextView;
import com.solsatra.qpbrowser.view.myGridview.DragGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditActivity extends UmengStatisticsBaseActivity {
    private DragGridView gridView;
    /**
     * Filled by loadShortcuts before the DragAdapter is constructed over it in onCreate.
     */
    private List<SiteEntry> items = new ArrayList<SiteEntry>();
    private ImageView backIV;
    private RelativeLayout layout;

    private ColorAndCornerTextView pollutionTV;
    private TextView temperatureTV;
    private ImageView weatherIV;
    private TextView weatherTV;
    private TextView cityTV;
    private TextView tv_loading;
    private View layout_weather;
    /**
     * Hour of day (0 to 23), read once in onCreate. It decides whether the day icon or the night
     * icon is shown.
     */
    private int hour;

    private DragAdapter shortcutsAdapter;

    private void initViews() {

        cityTV = (TextView) findViewById(R.id.city);
        weatherTV = (TextView) findViewById(R.id.weather_tv);
        pollutionTV = (ColorAndCornerTextView) findViewById(R.id.pollution_tv);
        temperatureTV = (TextView) findViewById(R.id.temperature_tv);
        weatherIV = (ImageView) findViewById(R.id.weater_iv);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        layout_weather = findViewById(R.id.layout_weather);
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message can arrive after the activity is destroyed. Drawing is skipped then.
            if (BrowserUtils.isActivityDestroyed(EditActivity.this)) {
                return;
            }
            // 100 is the only message sent, posted by parseWeatherData once every weatherInfo
            // field is set.
            if (msg.what == 100) {
                tv_loading.setVisibility(View.GONE);
                cityTV.setText(weatherInfo.fileName);
                weatherTV.setText(weatherInfo.url);
                // progress holds the pm25 value, checked from the highest band down. For example,
                // 120 fails the 300, 200 and 150 tests, passes the 100 test and gets the "轻污"
                // label with the second color. The top three bands share one color. Values of 50
                // or less, including the 0 that optInt gives for a missing pm25, fall into the
                // last branch.
                if (weatherInfo.progress > 300) {
                    pollutionTV.setCtvText("严重" + weatherInfo.progress);
                    pollutionTV
                            .setCtvBackgroundColor(Color.parseColor("#910000"));
                } else if (weatherInfo.progress > 200) {
                    pollutionTV.setCtvText("重污" + weatherInfo.progress);
                    pollutionTV
                            .setCtvBackgroundColor(Color.parseColor("#910000"));
                } else if (weatherInfo.progress > 150) {
                    pollutionTV.setCtvText("中污" + weatherInfo.progress);
                    pollutionTV
                            .setCtvBackgroundColor(Color.parseColor("#910000"));
                } else if (weatherInfo.progress > 100) {
                    pollutionTV.setCtvText("轻污" + weatherInfo.progress);
                    pollutionTV
                            .setCtvBackgroundColor(Color.parseColor("#c9af00"));
                } else if (weatherInfo.progress > 50) {
                    pollutionTV.setCtvText("良" + weatherInfo.progress);
                    pollutionTV
                            .setCtvBackgroundColor(Color.parseColor("#1bbe00"));
                } else {
                    pollutionTV.setCtvText("优" + weatherInfo.progress);
                    pollutionTV
                            .setCtvBackgroundColor(Color.parseColor("#1bbe00"));
                    
                }

                // Takes the text after the full-width colon and drops the last two characters, so
                // "…：25XY" shows "25°". Without a colon, indexOf gives -1 and the slice starts at
                // 0. A text with nothing there, such as a missing date, shows no temperature.
                if (weatherInfo.path.indexOf("：") + 1 <= weatherInfo.path.length() - 2) {
                    temperatureTV.setText(weatherInfo.path.substring(
                            weatherInfo.path.indexOf("：") + 1,
                            weatherInfo.path.length() - 2)
                            + "°");
                }

                // Example: at hour 9 in normal mode, a day picture ending in "/qing.png" yields
                // weatherBaseUrl + "day/qing.png". From 15:00 the cookie field (the night picture)
                // is used instead.
                String urlString = null;
                // Before 15:00 the day icon is used, otherwise the night icon. Only the file name
                // after the last "/" of the returned URL is kept. It is appended to weatherBaseUrl
                // under day/ or night/, with a nightmode/ prefix when isNightMode is set.
                if (hour < 15) {
                    if (weatherInfo.mimeType != null) {
                        urlString = weatherBaseUrl;
                        if (BrowserApplication.isNightMode) {
                        	urlString+="nightmode/day";
                        }else {
                        	urlString+="day";
						}
                        urlString+="/"
                                + weatherInfo.mimeType.substring(
                                        weatherInfo.mimeType.lastIndexOf("/") + 1,
                                        weatherInfo.mimeType.length());
                    }
                } else {
                    if (weatherInfo.cookie != null) {
                        urlString = weatherBaseUrl;
                        if (BrowserApplication.isNightMode) {
                        	urlString+="nightmode/night";
                        }else {
                        	urlString+="night";
						}
                        urlString+="/"
                                + weatherInfo.cookie.substring(
                                        weatherInfo.cookie.lastIndexOf("/") + 1,
                                        weatherInfo.cookie.length());
                    }
                }

                Glide.with(EditActivity.this).load(urlString)
                        .into(weatherIV);
                // The header is shown only after the first successful render.
                layout_weather.setVisibility(View.VISIBLE);

                int widthSpec = View.MeasureSpec.makeMeasureSpec(
                        (1 << 30) - 1,
                        View.MeasureSpec.AT_MOST);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.EXACTLY);
                // 获取到了天气信息
            }

        }

    };
    /**
     * Replaced at the start of every parse and read by uiHandler when message 100 is handled.
     */
    public DownloadEntity2 weatherInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // This runs before initViews. That works because even the cached branch only posts a
        // message, which the main looper handles after onCreate returns, when the views and hour
        // are already set.
        requestWeatherData();
        initViews();
        BrowserUtils.applyTheme(this);
        applyStatusBarColor();
        loadShortcuts();
        Calendar ca = Calendar.getInstance();
        hour = ca.get(Calendar.HOUR_OF_DAY);// 获取小时
        ca.get(Calendar.DATE);
        backIV = (ImageView) findViewById(R.id.back);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the back key in onKeyDown: save the grid order, return 200 and
                // close with no animation.
                shortcutsAdapter.UpdataDatebase();
                setResult(200);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        gridView = (DragGridView) findViewById(R.id.edit_dragGridView);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        layout = (RelativeLayout) findViewById(R.id.edit_rootRel);
        gridView.setRelativeLayout(layout);

        // Returning true marks the long press as handled without doing anything else here.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                return true;
            }
        });

        shortcutsAdapter = new DragAdapter(this, items, gridView);
        gridView.setAdapter(shortcutsAdapter);
    }

    String weatherBaseUrl = "http://assets.example/hwz/images/weather/";

    /**
     * The weather comes from one of three sources: the cache while it is fresh, the server for a
     * saved city, or a location fix when no city is saved.
     */
    private void requestWeatherData() {
        String cityName = PreferenceStore.getCurrentChoiceCity(this);
        // getWeatherTime holds an expiry set in onWeatherResponse. Until it passes, the cached
        // JSON is parsed and no request is made.
        if (System.currentTimeMillis() < PreferenceStore
                .getWeatherTime(EditActivity.this)) {
            parseWeatherData(PreferenceStore.getStringOrEmpty(this, "weather_json"));
        }else {
        	if (!cityName.isEmpty()) {
                String serverUrl = ServerConfig.getInstance().getServerUrl()
                        + "/AppSettings.ashx?type=19";
                // A saved value of the form "x,y" is read as area x and city y. It sends
                // &city=y&area=x, and x becomes the name passed on. Text after a second comma is
                // ignored.
                if (cityName.contains(",")){
                    String[] city = cityName.split(",");
                    serverUrl += "&city=" + city[1] + "&area=" + city[0];
                    cityName = city[0];
                } else {
                    serverUrl += "&city=" + cityName;
                }
                requestWeatherData(serverUrl, cityName);
            } else {
                // 定位获取当前城市
                LocationHelper.startLocation(locationListener);
            }
		}
        
    }

    private void requestWeatherData(String url, final String cityName) {
        try {
            // The callback passes the response body, together with the name chosen by the caller,
            // to onWeatherResponse.
            HttpClient.get(this, url, data -> onWeatherResponse(cityName, data));
        } catch (Exception e) {
        }
    }

    private void onWeatherResponse(String cityName, String data) {
        try {
            data = BrowserUtils.appendCurrentArea(data, cityName);
            // Only text containing the success status is parsed and cached. Any other response
            // leaves the earlier header and cache as they were.
            if (data.contains("\"status\":\"success\"")) {
                parseWeatherData(data);
                // The expiry is 10 × 60 × 1000 = 600000 ms after now, so a response is reused for
                // ten minutes.
                long maxageCookie = System.currentTimeMillis() + 10 * 60 * 1000;
                // The stored text is the one after appendCurrentArea, so a cached read sees the
                // same data as the live one.
                PreferenceStore.putString2(
                        EditActivity.this,
                        "weather_json", data);
                PreferenceStore.setWeatherTime(EditActivity.this, maxageCookie);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads results[0].pm25 and the first entry of results[0].weather_data (date, weather,
     * dayPictureUrl, nightPictureUrl). Text that is not valid JSON is caught below, and no message
     * is sent, so the header stays hidden.
     */
    private void parseWeatherData(String data) {
        try {
            weatherInfo = new DownloadEntity2();
            JSONObject json = new JSONObject(data);
            JSONArray results = json.optJSONArray("results");
            JSONObject weatherData = results.optJSONObject(0);
            String tempCity = json.optString("currentArea");
            String city = "";

            // A non-empty top-level currentArea takes priority over results[0].currentCity.
            if (tempCity != null && !tempCity.isEmpty()) {
                city = tempCity;
            } else {
                city = weatherData.optString("currentCity");
            }

            int pm25 = weatherData.optInt("pm25");
            JSONArray weatherArr = weatherData.optJSONArray("weather_data");
            JSONObject todayWeatherData = weatherArr.optJSONObject(0);
            String temperate = todayWeatherData.optString("date");
            String weatherStr = todayWeatherData.optString("weather");
            String dayPictureUrl = todayWeatherData.optString("dayPictureUrl");
            String nightPictureUrl = todayWeatherData
                    .optString("nightPictureUrl");
            weatherInfo.fileName = city;
            weatherInfo.progress = pm25;
            weatherInfo.path = temperate;
            weatherInfo.url = weatherStr;
            weatherInfo.mimeType = dayPictureUrl;
            weatherInfo.cookie = nightPictureUrl;
            // Sent only after every field is filled, so the handler never reads a partly built
            // entry.
            uiHandler.sendEmptyMessage(100);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a single location fix. With both city and district known, it asks for that city and
     * the area from resolveRegion, and names the request after the area, or after the city when
     * the area is empty. Otherwise it sends the base query with an empty name.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            try {
                String serverUrl = ServerConfig.getInstance().getServerUrl()
                        + "/AppSettings.ashx?type=19";
                com.baidu.location.Address address = bdLocation.getAddress();
                if (address != null && address.city != null && address.district != null) {
                    String city = address.city;
                    String province = address.district;
                    String area = BrowserUtils.resolveRegion(city, province);
                    serverUrl += "&city=" + city + "&area=" + area;
                    requestWeatherData(serverUrl, !area.isEmpty() ? area : city);
                } else {
                    requestWeatherData(serverUrl, "");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try/catch, so the listener is removed and the client stopped even
            // if building the request threw. This makes the fix a one-shot.
            BrowserApplication.locationClient
                    .unRegisterLocationListener(locationListener);
            BrowserApplication.locationClient.stop();
        }

        @Override
        public void onConnectHotSpotMessage(String message, int code) {

        }
    };

    /**
     * Only on API 21 and above. The "browser_model" preference, with "day" as its default, picks
     * one of two fixed status bar colors.
     */
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            if (preferences.getString("browser_model", "day")
                    .equals("night")) {
                StatusBarStyler.setStatusBarColor(this, 0xff11141a, false);
            } else {
                StatusBarStyler.setStatusBarColor(this, 0xff0e88eb, false);
            }
        }

    }

    /**
     * 加载快捷方式列表
     */
    private void loadShortcuts() {
        // With no database the list stays empty, and the grid is built over an empty list.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db != null) {
            HistoryDao historyDao = new HistoryDao(db,
                    BrowserApplication.getInstance());
            // Each PageInfoEntity is copied into a SiteEntry. Title and host are copied only when
            // non-null, and maxCount is stored as a string.
            ArrayList<PageInfoEntity> cl = historyDao.queryAll();
            for (int i = 0; i < cl.size(); i++) {
                SiteEntry item = new SiteEntry();
                item.setUrl(cl.get(i).getUrl());

                if (cl.get(i).getTitle() != null) {
                    item.setTitle(cl.get(i).getTitle());
                }
                if (cl.get(i).getHost() != null) {
                    item.setHost(cl.get(i).getHost());
                }
                item.setMaxCount(String.valueOf(cl.get(i).getMaxCount()));
                item.setColor(cl.get(i).getColor());
                item.setImage(cl.get(i).getIconUrl());
                items.add(item);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shortcutsAdapter.Unregi();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key code marks all key-down events as handled here, not only
        // the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            shortcutsAdapter.UpdataDatebase();
            setResult(200);
            finish();
            overridePendingTransition(0, 0);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The Umeng session calls are paired: onPause here, onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean isPageTrackingDisabled() {
        return false;
    }
}
