/*
 * Shows a white full-area error panel built from a layout, with a message line and a refresh
 * button whose clicks go to an optional ErrorListener. updateErrorState reads the Wi-Fi,
 * connection, mobile-data and SIM flags, picks one of several messages, and binds the message text
 * to an action code. Code 1 opens NetSettingDialog, code 2 opens the data roaming settings screen,
 * and code 3 opens the Wi-Fi list. Some branches also open the dialog at once. setErrorStr has to
 * run before setErrorStrClick, because setErrorStr turns the text's clickability off.
 */
package com.ld.app.yiliubagame.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ld.app.yiliubagame.NetworkUtils;
import com.ld.app.yiliubagame.R;

/**
 * 自定义无网络界面
 */
public class ErrorView extends RelativeLayout {

    private TextView errorText;
    private ErrorListener errorListener;
    /**
     * Kept so that showNetSettingDialog can tell whether an earlier dialog is still on screen and
     * avoid stacking a second one.
     */
    private NetSettingDialog netSettingDialog;

    public ErrorView(Context context) {
        super(context);
        initView(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        this.setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below can find the button and text.
        inflater.inflate(R.layout.yiliuba_error_view, this);
        View refreshButton = findViewById(R.id.error_refresh);
        errorText = (TextView) findViewById(R.id.error_str);
        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh clicks do nothing until setErrorListener has supplied a listener.
                if (errorListener != null) {
                    errorListener.onRefresh();
                }
            }
        });
    }

    /**
     * 打开移动流量在漫游的网络设置
     */
    public void openDataRoamingSettings() {
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        getContext().startActivity(intent);
    }

    /**
     * 跳转到系统wifi列表
     */
    public void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        getContext().startActivity(intent);
    }

    public void updateErrorState(final Context context) {
        boolean wifi = NetworkUtils.isWifiEnabled2(context);
        boolean isConnected = NetworkUtils.isNetworkConnected(context);
        boolean network = NetworkUtils.isMobileDataEnabled(context);
        boolean simCard = NetworkUtils.isSimReady(context);

        // Example: Wi-Fi on, mobile data off, not connected, SIM ready. That goes to the inner
        // wifi-and-not-network branch, which shows the mobile-data prompt, opens the dialog and
        // binds action 2. With no radio enabled at all, the outer else opens the dialog and binds
        // action 1.
        if (wifi || network) {
            if (isConnected) {
                setErrorStr("WiFi网络超时，点此更换热点");
                setErrorStrClick(3);
            } else {
                if (wifi && !network) {
                    if (simCard) {
                        setErrorStr("3G/4G连接未打开，点此设置");
                        showNetSettingDialog();
                        setErrorStrClick(2);
                    } else {
                        setErrorStr("网络不给力，请点此重新连接");
                        setErrorStrClick(3);
                    }
                } else {
                    // Both messages here bind action 3. Only the wording depends on whether a SIM
                    // is ready.
                    if (simCard) {
                        setErrorStr("3G/4G网络信号弱，请点此连接WIFI");
                    } else {
                        setErrorStr("网络不给力，请点此重新连接");
                    }
                    setErrorStrClick(3);
                }
            }
        } else {
            setErrorStr("网络连接未打开，点此设置");
            showNetSettingDialog();
            setErrorStrClick(1);
        }
    }

    /**
     * Resets the text to 16 dp and makes it non-clickable, so a message set on its own ignores
     * taps until setErrorStrClick re-enables them.
     */
    public void setErrorStr(String str) {
        errorText.setText(str);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        errorText.setClickable(false);
    }

    /**
     * Only 1, 2 and 3 map to an action. Any other code attaches a listener that does nothing. Each
     * call replaces the previous listener.
     */
    public void setErrorStrClick(final int action) {
        errorText.setClickable(true);
        errorText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (action == 1) {
                    showNetSettingDialog();
                } else if (action == 2) {
                    openDataRoamingSettings();
                } else if (action == 3) {
                    openWifiSettings();
                }
            }
        });
    }

    public void showNetSettingDialog() {
        // A fresh dialog is built whenever the last one is null or no longer showing. Its onCreate
        // reads the current network state, so it does not show stale switch positions.
        if (netSettingDialog == null || !netSettingDialog.isShowing()) {
            netSettingDialog = new NetSettingDialog(getContext());
            netSettingDialog.show();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Callback for the refresh button.
     */
    public interface ErrorListener {
        void onRefresh();
    }

}
