/*
 * Lets the user pick a city in one of three ways: tapping a hot city in a grid, typing a name that
 * is sent to the server's search on each change, or taking the device position from the Baidu
 * location client. Location callbacks and search replies do not touch views themselves. They post
 * codes 100 to 103 to uiHandler, which updates the status text, the locate button and the result
 * layouts. A pick goes through finishWithCity, which stores it with PreferenceStore and returns
 * "city" and "district" extras with RESULT_OK, while back leaves without a result. A trip to the
 * system location settings is tracked by resumeFlag so that the following onResume retries
 * locating.
 */
package com.solsatra.qpbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Address;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.view.OpenFileDialog;
import com.solsatra.qpbrowser.adapter.HotCityAdapter;
import com.solsatra.qpbrowser.adapter.SearchCityAdapter;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.LocationHelper;
import com.solsatra.qpbrowser.utils.Permissions;
import com.solsatra.qpbrowser.utils.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;

public class ChoiceCityActivity extends RootActivity implements View.OnClickListener, TextWatcher, EasyPermissions.PermissionCallbacks {


    /**
     * Set to this activity in onCreate and used where the utilities and the settings dialog need a
     * Context.
     */
    private Context mContext;

    /**
     * Filled by the location callback, a hot-city tap or a search-result tap, and read by
     * startLocate and finishWithCity; both stay null until one of those happens.
     */
    private String selectedCity;
    private String selectedDistrict;

    /**
     * locateButton is disabled while a fix is pending and enabled again by message 100 or 101; the
     * other three are the idle, no-result and result areas that updateSearchLayout and uiHandler
     * switch between.
     */
    private RelativeLayout locateButton, emptyStateLayout, noResultLayout, searchResultLayout;

    private EditText searchInput;
    private TextView locationStatusText, clearSearchText;
    private GridView hotCityGrid;
    /**
     * Built in setupHotCities in the same order given to HotCityAdapter, so a grid position
     * indexes straight into it.
     */
    private String[] hotCityNames;

    /**
     * Starts far from 2 so the settings re-check in onResume stays off until the settings button
     * resets this to 1; from there it reaches 2 on the first resume that follows.
     */
    private int resumeFlag = 100;// 没返回应用之前不需要刷新，防止init之前调用
    /**
     * Its margins are changed by updateSearchLayout to make room for the clear text during a
     * search.
     */
    private RelativeLayout locationBox;
    private ListView searchResultList;//搜索列表

    // 定位回调
    private BDLocationListener locationListener = new LocationListener();

    @Override
    public int getLayoutId() {
        return R.layout.activity_choice_city;
    }

    // handler 处理 发送消息
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        // Dispatches the posted codes: 100 shows the district carried in msg.obj and re-enables
        // locating, 101 shows the failure text or, when the location service is off, the prompt to
        // enable it, 102 shows the no-result area, and 103 shows the result list.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    String dis = (String) msg.obj;
                    locationStatusText.setText(dis);
                    locateButton.setEnabled(true);
                }
                break;
                case 101: {
                    locationStatusText.setText(getString(R.string.location_failure));
                    locateButton.setEnabled(true);
                    if (!DeviceUtils.isLocationEnabled(mContext)) {
                        locationStatusText.setText("自动精准定位，点击去开启定位权限");
                    }
                }
                break;
                case 102: {
                    searchResultLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                }
                break;
                case 103: {
                    noResultLayout.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.VISIBLE);
                    // The adapter is made once over the searchResults list itself; later replies
                    // refill that same list in place, so notifying the adapter is enough.
                    if (searchCityAdapter == null) {
                        searchCityAdapter = new SearchCityAdapter(ChoiceCityActivity.this, searchResults);
                        searchResultList.setAdapter(searchCityAdapter);
                    } else {
                        searchCityAdapter.notifyDataSetChanged();
                    }
                }
                break;

                default:
                    break;

            }
        }
    };

    // 发送空消息
    private void sendEmptyMessage(int i) {
        // Used for the codes that carry no data, 101 to 103.
        uiHandler.sendEmptyMessage(i);
    }

    // 发送带参数的消息
    private void sendMessageWithObject(int i, Object obj) {
        // obtainMessage takes a pooled Message already targeted at uiHandler.
        Message message = uiHandler.obtainMessage();
        message.what = i;
        message.obj = obj;
        uiHandler.sendMessage(message);
    }

    /**
     * initViews has to run first because setupHotCities writes to locationStatusText and
     * hotCityGrid, which it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initViews();
        setupHotCities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the shared locationListener and stops the client so a fix arriving after the
        // screen is gone does not post to its views.
        BrowserApplication.locationClient.unRegisterLocationListener(locationListener);
        BrowserApplication.locationClient.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions turns the raw result into a call to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将结果转发给EasyPermissions，由其回调授权结果
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onBackPressed() {
        // Passing true finishes without setResult, so the caller gets no city.
        finishWithCity(selectedCity, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backLay:
                finishWithCity(selectedCity, true);
                break;
            case R.id.search_input:
                // 显示光标
                searchInput.setCursorVisible(true);
                // Status 1 puts the screen in search mode; status 2 from the clear text undoes it.
                updateSearchLayout(1);
                break;

            case R.id.clear_search_text:
                searchInput.setCursorVisible(false);
                updateSearchLayout(2);
                break;
            case R.id.relativeLayoutLocate:
                startLocate();
                break;

            default:
                break;
        }

    }

    // 调整搜索界面的布局
    private void updateSearchLayout(int status) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationBox.getLayoutParams();
        // In search mode the right margin drops to 0 so the box shares the row with the now
        // visible clear text.
        if (status == 1) {
            if (clearSearchText.getVisibility() == View.GONE) {
                clearSearchText.setVisibility(View.VISIBLE);
            }
            layoutParams.setMargins(BrowserUtils.dpToPx(16), 0, 0, 0);
            if (emptyStateLayout.getVisibility() == View.VISIBLE) {
                emptyStateLayout.setVisibility(View.GONE);
            }
        } else {
            // Leaving search mode restores 16dp on both sides and hides the keyboard before the
            // idle area returns.
            clearSearchText.setVisibility(View.GONE);
            layoutParams.setMargins(BrowserUtils.dpToPx(16), 0, BrowserUtils.dpToPx(16), 0);
            // 隐藏键盘
            DeviceUtils.hideKeyboardFromView(this, searchInput);
            emptyStateLayout.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.GONE);
            // Emptying the field also fires afterTextChanged with empty input, which hides both
            // result areas without sending a search.
            searchInput.setText("");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume moves the counter on; only a value set to 1 by the settings button lands on
        // exactly 2 here.
        resumeFlag++;
        if (resumeFlag == 2) { // 去设置界面再返回
            // Resetting to 100 makes this check fire once per trip to settings.
            resumeFlag = 100;
            // If the user turned location on, locating starts at once and the button stays locked
            // until message 100 or 101; otherwise only a toast is shown.
            if (DeviceUtils.isLocationEnabled(this)) {
                LocationHelper.startLocation(locationListener);
                locateButton.setEnabled(false);
                locationStatusText.setText("正在定位中……");
            } else {
                BrowserUtils.showToastDelayed(this, "定位功能不可用", 2000);
            }
        }
    }

    // 初始化ui
    private void initViews() {
        findViewById(R.id.backLay).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_title_tv)).setText("选择城市");
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        clearSearchText = (TextView) findViewById(R.id.clear_search_text);
        clearSearchText.setOnClickListener(this);
        locationBox = (RelativeLayout) findViewById(R.id.location_box);
        locationStatusText = (TextView) findViewById(R.id.location_city_name);
        locateButton = (RelativeLayout) findViewById(R.id.relativeLayoutLocate);
        locateButton.setOnClickListener(this);
        hotCityGrid = (GridView) findViewById(R.id.gratview_hot_city);
        hotCityGrid.setOnItemClickListener(hotCityClickListener);
        emptyStateLayout = (RelativeLayout) findViewById(R.id.resultLayoutNormal);
        searchResultLayout = (RelativeLayout) findViewById(R.id.resultLayoutSearch);
        noResultLayout = (RelativeLayout) findViewById(R.id.resultLayoutEmpty);
        searchResultList = (ListView) findViewById(R.id.resultSearchList);
        searchResultList.setOnItemClickListener(searchCityClickListener);
        ImageView imgDel = (ImageView) findViewById(R.id.location_img_search);
        ImageView imgLoc = (ImageView) findViewById(R.id.img_location);
        // Night mode swaps in darker drawables for the location box, its icon and the search icon.
        if (BrowserApplication.isNightMode) {
            locationBox.setBackgroundResource(R.drawable.choice_city_location_night);
            imgLoc.setImageResource(R.drawable.ic_location_night);
            imgDel.setImageResource(R.drawable.img_location_search_night);
        } else {
            locationBox.setBackgroundResource(R.drawable.choice_city_location);
            imgLoc.setImageResource(R.drawable.ic_location);
            imgDel.setImageResource(R.drawable.img_location_search);
        }

    }

    // 定位
    private void startLocate() {

        // Without a network the tap only toasts; neither the permission request nor locating
        // starts.
        if (BrowserUtils.getNetworkConnectivity(this) == null) {
            BrowserUtils.showToastDelayed(this, "选择失败，请检查网络", 2000);
            return;
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        // On API 23 and up the permission is asked first under request code 5004, and the answer
        // comes back through onPermissionsGranted or onPermissionsDenied rather than here.
        if (sdkVersion >= 23 && !EasyPermissions.hasPermissions(this, Permissions.LOCATION_PERMISSIONS)) {
            EasyPermissions.requestPermissions(this, "", 5004, Permissions.LOCATION_PERMISSIONS);
        } else {
            // With permission but the location service off, the settings dialog is shown and the
            // retry happens in onResume; below API 23 both checks are skipped.
            if (sdkVersion >= 23 && !DeviceUtils.isLocationEnabled(mContext)) {
                // resume里去回执 结果
                showLocationSettingsDialog();
            } else {// 有权限，又开启了定位
                // Once selectedCity is non-empty and selectedDistrict is set, tapping again
                // returns them: finishWithCity stores the empty string passed here, while the
                // intent extras carry the two fields.
                if (selectedCity != null && selectedDistrict != null && !selectedCity.equals("")) {
                    finishWithCity("", false);
                } else {
                    // The button stays disabled until the listener posts 100 or 101.
                    locateButton.setEnabled(false);
                    locationStatusText.setText("正在定位中……");
                    LocationHelper.startLocation(locationListener);
                }
            }
        }
    }

    /**
     * Kept in a field so the confirm button's handler can dismiss the dialog it belongs to.
     */
    OpenFileDialog locationDialog;

    // 显示系统设置的定位界面
    private void showLocationSettingsDialog() {
        OpenFileDialog.Builder builder = new OpenFileDialog.Builder(this);
        builder.setOnOpenListener(this);
        builder.setType(4);
        locationDialog = builder.create();
        locationDialog.show();
        TextView sureTxt = (TextView) builder.getView().findViewById(R.id.loc_service_sure);
        sureTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locationDialog != null && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }
                Intent requestIntent = new Intent();
                requestIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                requestIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Set before launching settings so that the onResume on return raises it to 2 and
                // retries locating.
                resumeFlag = 1;
                try {
                    // If no activity handles the location-source action, the catch retries with
                    // the general settings screen.
                    DeviceUtils.startActivitySafely(mContext, requestIntent);
                } catch (ActivityNotFoundException e) {
                    requestIntent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        DeviceUtils.startActivitySafely(mContext, requestIntent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only the prompt text changes; the next tap on the locate row goes through startLocate
        // again.
        locationStatusText.setText("自动精准定位，点击去开启定位权限");

    }

    /**
     * Only the first granted permission is compared, against the first two entries of
     * LOCATION_PERMISSIONS; a match starts locating and locks the button. Separately, if the
     * location service is off, the settings dialog follows so the user can turn it on.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // 定位权限
        if (perms.get(0).equals(Permissions.LOCATION_PERMISSIONS[0]) || perms.get(0).equals(Permissions.LOCATION_PERMISSIONS[1])) {
            LocationHelper.startLocation(locationListener);
            locationStatusText.setText("正在定位中……");
            locateButton.setEnabled(false);// 定位时不可点击
        }
        if (!DeviceUtils.isLocationEnabled(this)) {
            showLocationSettingsDialog();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field itself; s holds the same text.
        String input = searchInput.getText().toString();
        // Clearing the text hides both result areas without a request.
        if (input.isEmpty()) {
            noResultLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.GONE);
        } else {
            // A search is sent on each change of non-empty text, but only with a network; offline
            // the result areas keep their previous state.
            if (BrowserUtils.getNetworkConnectivity(this) == null) {
                BrowserUtils.showToastDelayed(this, "搜索失败，请检查网络", 2000);
                return;
            }
            searchCity(input);
        }
    }

    // 定位
    private class LocationListener implements BDLocationListener {

        /**
         * Stores city and district only when the address carries both, with the district passed
         * through BrowserUtils.resolveRegion, then posts 100 with it, or 101 when it is empty. If
         * no district was ever stored, isEmpty throws and the catch posts 101 as well.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            try {
                Address address = bdLocation.getAddress();
                if (address != null) {
                    String city = address.city;
                    String district = address.district;
                    if (city != null && district != null) {
                        selectedCity = city;
                        selectedDistrict = BrowserUtils.resolveRegion(selectedCity, district);
                    }
                }

                if (!selectedDistrict.isEmpty()) {
                    sendMessageWithObject(100, selectedDistrict);
                } else {
                    sendEmptyMessage(101);
                }

            } catch (Exception e) {
                e.printStackTrace();

                sendEmptyMessage(101);
            }

            // Unregistering and stopping after the first callback, success or not, gives one
            // result per start; the next attempt goes through LocationHelper.startLocation again.
            BrowserApplication.locationClient.unRegisterLocationListener(this);
            BrowserApplication.locationClient.stop();
        }

        /**
         * A hotspot message is treated as a failed fix.
         */
        @Override
        public void onConnectHotSpotMessage(String arg0, int arg1) {
            sendEmptyMessage(101);
        }
    }

    // 完成选择城市
    private void finishWithCity(String city, boolean isBack) {
        // Back finishes without a result; a real pick continues below.
        if (isBack) {
            finish();
        } else {
            // Without a network nothing is stored and the screen stays open.
            if (BrowserUtils.getNetworkConnectivity(this) == null) {
                BrowserUtils.showToastDelayed(this, "选择失败，请检查网络", 2000);
                return;
            }
            // The city parameter is what gets saved, but the extras come from the fields; the two
            // can differ, as with the empty string from startLocate or the whole "district,city"
            // item from the search list.
            PreferenceStore.setCurrentChoiceCity(this, city);
            // The launching intent is reused as the result data, so extras it arrived with go back
            // too.
            Intent intent = getIntent();
            intent.putExtra("city", selectedCity);
            intent.putExtra("district", selectedDistrict);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    // 热门城市
    private GridView.OnItemClickListener hotCityClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The district is cleared because a hot city names only a city.
            selectedCity = hotCityNames[position];
            selectedDistrict = "";

            finishWithCity(selectedCity, false);
        }
    };
    // 搜索城市
    private ListView.OnItemClickListener searchCityClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                // An item with a comma is split as district then city: "X,Y" gives district X and
                // city Y, and parts past the second are ignored. An item without a comma is taken
                // as the city alone.
                String city = searchResults.get(position);
                if (city.contains(",")) {
                    String[] data = city.split(",");
                    selectedCity = data[1];
                    selectedDistrict = data[0];
                } else {
                    selectedCity = city;
                    selectedDistrict = "";
                }
                // The whole item, comma included, is what finishWithCity stores.
                finishWithCity(city, false);
            } catch (Exception e) {
                // A failure here is logged and the screen stays open.
                e.printStackTrace();
            }
        }
    };

    // 搜索城市接口
    private void searchCity(String key) {
        // 编码
        try {
            // UTF-8 encoding keeps non-ASCII names and spaces intact in the query; if encoding
            // fails the raw key is sent.
            key = URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=41&key=" + key;
        try {
            // The reply text goes to parseSearchResults.
            HttpClient.get(this, url, result -> parseSearchResults(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 搜索城市结果
    private ArrayList<String> searchResults = new ArrayList<>();
    /**
     * Created on the first 103 message over searchResults, the list parseSearchResults refills.
     */
    private SearchCityAdapter searchCityAdapter;

    private void parseSearchResults(String result) {
        try {
            // The reply must be a JSON array of strings.
            JSONArray jsonArray = new JSONArray(result);
            // An empty array shows the no-result area and leaves searchResults as it was.
            if (jsonArray.length() == 0) {
                sendEmptyMessage(102);
            } else {
                // Cleared before filling so the adapter's list holds only this reply.
                searchResults.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-string element throws here; the catch logs it and no message is sent,
                    // so the layouts keep their previous state.
                    String item = (String) jsonArray.get(i);
                    searchResults.add(item);
                }
                sendEmptyMessage(103);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The status text starts as the prompt and changes only if locating begins right away.
     */
    private void setupHotCities() {
        locationStatusText.setText("自动精准定位，点击去开启定位权限");
        // Below API 23 (M) permissions are granted at install, so locating starts without a check;
        // from 23 on it starts only with both the permission and the location service on.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (!EasyPermissions.hasPermissions(this, Permissions.LOCATION_PERMISSIONS)
                    || !DeviceUtils.isLocationEnabled(this)) {
                locationStatusText.setText("自动精准定位，点击去开启定位权限");
            } else {
                LocationHelper.startLocation(locationListener);//开启定位
                locationStatusText.setText("正在定位中……");
            }
        } else {
            LocationHelper.startLocation(locationListener);
            locationStatusText.setText("正在定位中……");
        }


        // Sixteen names from string resources; their order is the grid order.
        hotCityNames = new String[]{getString(R.string.beijing), getString(R.string.shanghai),
                getString(R.string.guangzhou), getString(R.string.shenzhen),
                getString(R.string.hangzhou), getString(R.string.wuhan),
                getString(R.string.chengdu), getString(R.string.nanjing),
                getString(R.string.zhengzhou), getString(R.string.suzhou),
                getString(R.string.xian), getString(R.string.shenyang),
                getString(R.string.qingdao), getString(R.string.changsha),
                getString(R.string.ningbo), getString(R.string.foshan)};

        HotCityAdapter hotCityAdapter=new HotCityAdapter(ChoiceCityActivity.this,hotCityNames);
        hotCityGrid.setAdapter(hotCityAdapter);

    }

}
