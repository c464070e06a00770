/*
 * Presents a dialog with a Wi-Fi switch, plus a mobile-data switch when a SIM is ready, each with
 * an icon showing state. onCreate sets the switches from the current system state, attaches their
 * listeners, and registers a receiver for Wi-Fi and connectivity broadcasts last. Flipping a
 * switch sets switchToggled, which lets the receiver act. Once a network becomes available or
 * Wi-Fi is enabled, the receiver dismisses the dialog with a toast. On API 20 and below, mobile
 * data is switched by reflection and checked again five seconds later. On newer APIs the system
 * settings screen opens and the dialog closes.
 */
package com.ld.app.yiliubagame.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.reflect.Method;

import com.ld.app.yiliubagame.NetworkUtils;
import com.ld.app.yiliubagame.R;
import com.ld.app.yiliubagame.ResourceUtils;

/**
 * 无网络监听
 */
public class NetSettingDialog extends Dialog {
    /**
     * The constructor's context, used for system services and data-state reads. getContext()
     * returns the Dialog's own, possibly theme-wrapped, context.
     */
    private Context context;
    private SwitchView wifiSwitch;
    private SwitchView dataSwitch;
    private ImageView wifiImage;
    private ImageView dataImage;
    private WifiStateReceiver wifiStateReceiver;
    private AnimationDrawable animationDrawable;
    private WifiManager wifiManager;
    /**
     * Stays false until the user flips a switch. Sticky broadcasts such as the Wi-Fi state are
     * delivered as soon as the receiver registers, and this gate keeps them from closing the
     * dialog straight away.
     */
    private boolean switchToggled = false;

    public NetSettingDialog(Context context) {
        // The theme is looked up by the style name "dialog" through ResourceUtils.
        super(context, ResourceUtils.getStyleId(context, "dialog"));
        this.context = context;
    }

    /**
     * This is registered at the end of onCreate and released in dismiss or when the window
     * detaches. A null field therefore means the dialog has been dismissed, which the delayed data
     * checks rely on.
     */
    private void registerReceiver2() {
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(wifiStateReceiver, intentFilter);
    }

    private void setWifiEnabled(boolean enable) {
        // wifiManager is assigned in onCreate. This is reached only from the Wi-Fi switch
        // listener, which cannot fire before onCreate has run.
        wifiManager.setWifiEnabled(enable);
    }

    private void unregisterReceiver2() {
        // The null check makes this safe to call twice. dismiss and window detach both call it,
        // and unregistering a receiver that is not registered throws IllegalArgumentException.
        if (wifiStateReceiver != null) {
            getContext().unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
    }

    @Override
    public void dismiss() {
        // Unregistering before the dismiss stops further broadcasts from calling dismiss again.
        unregisterReceiver2();
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        unregisterReceiver2();
        super.onDetachedFromWindow();
    }

    /**
     * 设置移动数据网络是否可用
     */
    public void setMobileDataEnabled(boolean enable) {
        try {
            ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks up setMobileDataEnabled(boolean) on the ConnectivityManager at run time. Any
            // exception, such as the method being missing or refused, is only printed. The delayed
            // check then finds data unchanged and leaves the dialog open.
            Method method = manager.getClass().getMethod("setMobileDataEnabled", Boolean.TYPE);
            method.invoke(manager, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yiliuba_net_dialog_view);
        // The dialog stays until the close button is pressed or a switch change leads to a
        // dismiss.
        this.setCanceledOnTouchOutside(false);
        wifiSwitch = (SwitchView) findViewById(R.id.error_wifi_switch);
        LineLinearLayout layout = (LineLinearLayout) findViewById(R.id.error_dialog_title_layout);
        layout.setDirection(LineLinearLayout.Direction.BOTTOM);
        layout.setLineColor(Color.parseColor("#e6e6e6"));
        wifiImage = (ImageView) findViewById(R.id.error_wifi_img);
        dataImage = (ImageView) findViewById(R.id.error_data_img);
        wifiSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isCheck) {
                // Set before the radio is changed, so the broadcasts caused by this change pass
                // the receiver's gate.
                switchToggled = true;
                if (isCheck) {
                    setWifiEnabled(true);
                    // The drawable is cast to AnimationDrawable, so these resources must be
                    // animation lists for start() to run.
                    wifiImage.setImageResource(R.drawable.wifi_animation);
                    animationDrawable = (AnimationDrawable) wifiImage.getDrawable();
                    animationDrawable.start();
                } else {
                    setWifiEnabled(false);
                    wifiImage.setImageResource(R.drawable.wifi_close_animation);
                    animationDrawable = (AnimationDrawable) wifiImage.getDrawable();
                    animationDrawable.start();
                }
            }
        });
        // Without a ready SIM the data row stays as laid out, dataSwitch stays null, and only
        // Wi-Fi can be toggled.
        if (NetworkUtils.isSimReady(getContext())) {
            findViewById(R.id.error_connection_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.error_line).setVisibility(View.VISIBLE);
            dataSwitch = (SwitchView) findViewById(R.id.error_connection_switch);
            if (NetworkUtils.isMobileDataEnabled(context)) {
                dataSwitch.setCheck(true);
                dataImage.setImageResource(R.drawable.data_four);
            } else {
                dataSwitch.setCheck(false);
                dataImage.setImageResource(R.drawable.error_net_move);
            }
            dataSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isCheck) {
                    // KITKAT_WATCH is API 20. At or below it the reflective call is tried. Above
                    // it the data change is left to the system settings screen.
                    final int sdk = Build.VERSION.SDK_INT;
                    switchToggled = true;
                    if (isCheck) {
                        dataImage.setImageResource(R.drawable.data_animation);
                        AnimationDrawable animationDrawable = (AnimationDrawable) dataImage.getDrawable();
                        animationDrawable.start();
                        if (sdk <= Build.VERSION_CODES.KITKAT_WATCH) {
                            setMobileDataEnabled(true);
                            // The Handler is created in the switch callback on the UI thread, so
                            // the check runs there 5000 ms later. It dismisses only if data really
                            // reached the requested state; otherwise the dialog stays open.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (wifiStateReceiver != null && NetworkUtils.isMobileDataEnabled(getContext())) {
                                        dismiss();
                                        Toast.makeText(getContext(), "移动网络已开启", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 5000);
                        } else {
                            // The same roaming settings screen opens for both on and off. The
                            // dialog closes at once, because the change is finished outside the
                            // app.
                            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            getContext().startActivity(intent);
                            dismiss();
                        }
                    } else {
                        dataImage.setImageResource(R.drawable.data_close_animation);
                        AnimationDrawable animationDrawable = (AnimationDrawable) dataImage.getDrawable();
                        animationDrawable.start();
                        if (sdk <= Build.VERSION_CODES.KITKAT_WATCH) {
                            setMobileDataEnabled(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (wifiStateReceiver != null && !NetworkUtils.isMobileDataEnabled(getContext())) {
                                        dismiss();
                                        Toast.makeText(getContext(), "移动网络已关闭", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 5000);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            getContext().startActivity(intent);
                            dismiss();
                        }
                    }
                }
            });
            // The data state is applied again once the listener is in place, with the same icon
            // choice as above.
            if (NetworkUtils.isMobileDataEnabled(context)) {
                dataSwitch.setCheck(true);
                dataImage.setImageResource(R.drawable.data_four);
            } else {
                dataSwitch.setCheck(false);
                dataImage.setImageResource(R.drawable.error_net_move);
            }
        }
        // Must be set before registerReceiver2 and before any Wi-Fi toggle, because setWifiEnabled
        // uses it.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifiSwitch.setCheck(true);
            wifiImage.setImageResource(R.drawable.wifi_four);
        } else {
            wifiImage.setImageResource(R.drawable.error_net_wifi);
            wifiSwitch.setCheck(false);
        }
        findViewById(R.id.error_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Registered last, after both switches show the current state.
        registerReceiver2();
    }

    @Override
    public void show() {
        // Calling show while the dialog is already showing does nothing.
        if (!isShowing()) {
            super.show();
        }
    }

    /**
     * An inner class, so it can read switchToggled and call the dialog's dismiss.
     */
    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!switchToggled) {
                return;
            }
            String action = intent.getAction();
            // Any available active network closes the dialog. Wi-Fi and mobile networks also show
            // a toast; ethernet and other types close silently. After dismiss the receiver is
            // unregistered, so no later broadcast adds a second toast.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    info.getTypeName();
                    dismiss();
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        Toast.makeText(context, "WiFi已开启", Toast.LENGTH_SHORT).show();
                    } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Toast.makeText(context, "移动网络已开启", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra counts as disabled. Only WIFI_STATE_ENABLED acts, closing the
                // dialog with a toast; other states, such as enabling, are ignored.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                } else if (state == WifiManager.WIFI_STATE_ENABLED) {
                    Toast.makeText(context, "WiFi已开启", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        }
    }

}
