/*
 * Dialog with a Wi-Fi switch and, when the device has a mobile network, a mobile data switch.
 * onCreate reads the current radio states into the switches, shows a night cover based on the
 * browser_model preference, wires the switch listeners and registers a receiver. After the user
 * flips a switch, the receiver closes the dialog with a toast when a network becomes available or
 * Wi-Fi turns on. On API 20 and below, mobile data is switched by reflection and checked again
 * after 5 seconds; newer versions open the data roaming settings and close the dialog.
 */
package com.ld.error.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.reflect.Method;

import com.ld.error.view.net.NetworkUtils;
import com.ld.errorlibrary.R;
import com.tormetra.publiccode.util.DeviceUtils;

public class NetSettingDialog extends Dialog
{
    private WifiManager wifiManager;
    private SwitchView wifiSwitch;
    private SwitchView dataSwitch;
    private WifiStateReceiver wifiReceiver;

    private Context context;

    private ImageView wifiImage;
    private ImageView dataImage;
    /**
     * Stays false until a switch listener runs, so the receiver ignores broadcasts that arrive
     * before the user acts.
     */
    private boolean userToggled = false;
    private AnimationDrawable loadingAnimation;
    
    public class WifiStateReceiver extends BroadcastReceiver
    {
        public WifiStateReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!userToggled)
            {
                return;
            }
            String action = intent.getAction();
            // Any available active network closes the dialog. Wi-Fi and mobile networks also show
            // a toast, while ethernet closes it silently.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();// NetworkInfo对象包含网络连接的所有信息

                if (info != null && info.isAvailable())
                {
                    info.getTypeName();
                    dismiss();
                    if (info.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        Toast.makeText(context, "WiFi已开启", Toast.LENGTH_SHORT).show();
                    }
                    else if (info.getType() == ConnectivityManager.TYPE_ETHERNET)
                    {
                    }
                    else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        Toast.makeText(context, "移动网络已开启", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // A missing state extra is read as disabled. Only the enabled state closes the dialog,
            // so turning Wi-Fi off leaves it open.
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
            {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED)
                {
                }
                else if (wifiState == WifiManager.WIFI_STATE_ENABLED)
                {
                    Toast.makeText(context, "WiFi已开启", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        }
    }


    /**
     * The context is kept for reading preferences and for the Activity check in show, so it must
     * be an Activity for show to display anything.
     */
    public NetSettingDialog(Context context)
    {
        super(context, R.style.dialog);
        this.context = context;
    }

    // 注册广播内部类
    private void registerWifiReceiver()
    {
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in dismiss or when the window detaches. A null wifiReceiver therefore also
        // marks the dialog as dismissed for the delayed checks below.
        getContext().registerReceiver(wifiReceiver, filter);
    }

    // 打开或关闭wifi
    private void setWifiEnabled(boolean enable)
    {

        // Called from the Wi-Fi switch listener with the switch's new state.
        wifiManager.setWifiEnabled(enable);
    }

    /**
     * The null check lets dismiss and onDetachedFromWindow both call this; only the first call
     * unregisters.
     */
    private void unregisterWifiReceiver()
    {
        if (wifiReceiver != null)
        {
            getContext().unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    /**
     * Unregisters before closing; exceptions from either step are printed rather than thrown to
     * the caller.
     */
    @Override
    public void dismiss()
    {
        try
        {   
            unregisterWifiReceiver();
            super.dismiss();
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        unregisterWifiReceiver();
        super.onDetachedFromWindow();
    }

    /**
     * Shows only when the dialog is not already showing and the owning Activity is not finishing.
     * A context that is not an Activity fails the cast, the exception is printed, and the dialog
     * stays hidden.
     */
    @Override
    public void show()
    {
        try
        {
            if (!isShowing() && context != null && !((Activity) context).isFinishing())
            {
                super.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);    
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.net_dialog_view);
        // Touches outside the dialog do not close it; the close button and the receiver's dismiss
        // calls do.
        setCanceledOnTouchOutside(false);
        wifiSwitch = (SwitchView) findViewById(R.id.error_wifi_switch);

        LineLinearLayout titleLayout = (LineLinearLayout) findViewById(R.id.error_dialog_title_layout);
        titleLayout.setDirection(LineLinearLayout.Direction.BOTTOM);
        titleLayout.setLineColor(Color.parseColor("#e6e6e6"));

        wifiImage = (ImageView) findViewById(R.id.error_wifi_img);
        dataImage = (ImageView) findViewById(R.id.error_data_img);

        RelativeLayout coverView = (RelativeLayout) findViewById(R.id.net_dialog_cover_view);

        // A stored browser_model of night shows the cover view; any other value, or no value,
        // means day.
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        String whichModelStr = spf.getString("browser_model", "day");

        if (whichModelStr.equals("night"))
            coverView.setVisibility(View.VISIBLE);
        else
            coverView.setVisibility(View.GONE);

        // Runs on every switch release, even when the thumb ends where it started. setWifiEnabled
        // uses wifiManager, which is assigned later in onCreate but before any touch can reach the
        // switch.
        wifiSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(boolean isChecked)
            {

                userToggled = true;
                if (isChecked)
                {
                    setWifiEnabled(true);
                    // Swaps in an animated icon and starts it; the cast requires the resource to
                    // load as an AnimationDrawable.
                    wifiImage.setImageResource(R.drawable.wifi_animation);
                    loadingAnimation = (AnimationDrawable) wifiImage.getDrawable();
                    loadingAnimation.start();
                }
                else
                {
                    setWifiEnabled(false);
                    wifiImage.setImageResource(R.drawable.wifi_close_animation);
                    loadingAnimation = (AnimationDrawable) wifiImage.getDrawable();
                    loadingAnimation.start();
                }

            }
        });

        // The data row, its divider and the data switch are shown only when NetworkUtils reports a
        // mobile network; otherwise dataSwitch stays null, and nothing outside this block uses it.
        if (NetworkUtils.hasMobileNetwork(getContext()))
        {
            findViewById(R.id.error_connection_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.error_line).setVisibility(View.VISIBLE);
            dataSwitch = (SwitchView) findViewById(R.id.error_connection_switch);

            // setCheck does not call the listener, so seeding the switch from the current data
            // state does not switch anything.
            if (NetworkUtils.isMobileDataEnabled(context))
            {
                dataSwitch.setCheck(true);
                dataImage.setImageResource(R.drawable.data_four);

            }
            else
            {
                dataSwitch.setCheck(false);
                dataImage.setImageResource(R.drawable.error_net_move);
            }
            dataSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(boolean isChecked)
                {
                    // API level 20 and below use the reflective setter followed by a delayed
                    // check; newer levels send the user to the system settings instead.
                    final int sAPIVerion =  Build.VERSION.SDK_INT;
                    userToggled = true;
                    if (isChecked)
                    {

                        dataImage.setImageResource(R.drawable.data_animation);
                        AnimationDrawable animationDrawable = (AnimationDrawable) dataImage.getDrawable();
                        animationDrawable.start();

                        if (sAPIVerion <= 20)
                        {
                            setMobileDataEnabled(true);
                            // Checks again 5 seconds later on the thread that created this
                            // Handler; the dialog closes with a toast only if data now reads as
                            // enabled, and otherwise stays open.
                            new Handler().postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    if (wifiReceiver == null)
                                        return;
                                    if (NetworkUtils.isMobileDataEnabled(getContext()))
                                    {
                                        dismiss();
                                        Toast.makeText(getContext(), "移动网络已开启", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }, 5000);
                        }
                        else
                        {
                            // Opens the data roaming settings through DeviceUtils and closes the
                            // dialog at once, without waiting for a network change.
                            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            DeviceUtils.startActivitySafely(getContext(), intent);
                            dismiss();
                        }

                    }
                    else
                    {
                        dataImage.setImageResource(R.drawable.data_close_animation);
                        AnimationDrawable animationDrawable = (AnimationDrawable) dataImage.getDrawable();
                        animationDrawable.start();

                        if (sAPIVerion <= 20)
                        {
                            setMobileDataEnabled(false);
                            // Mirrors the enabling check: the dialog closes with a toast only once
                            // data reads as disabled.
                            new Handler().postDelayed(new Runnable()
                            {
                                public void run()
                                {

                                    if (wifiReceiver == null)
                                        return;
                                    
                                    if (!NetworkUtils.isMobileDataEnabled(getContext()))
                                    {
                                        dismiss();
                                        Toast.makeText(getContext(), "移动网络已关闭", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 5000);
                        }
                        else
                        {
                            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            DeviceUtils.startActivitySafely(getContext(), intent);
                            dismiss();
                        }
                    }
                }

            });

            if (NetworkUtils.isMobileDataEnabled(context))
            {
                dataSwitch.setCheck(true);
                dataImage.setImageResource(R.drawable.data_four);

            }
            else
            {
                dataSwitch.setCheck(false);
                dataImage.setImageResource(R.drawable.error_net_move);
            }
        }

        // The Wi-Fi switch and icon reflect whether the radio is enabled now, not whether it is
        // connected.
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        
        if (wifiManager.isWifiEnabled())
        {
            wifiSwitch.setCheck(true);
            wifiImage.setImageResource(R.drawable.wifi_four);
        }
        else
        {
            wifiImage.setImageResource(R.drawable.error_net_wifi);
            wifiSwitch.setCheck(false);
        }

        findViewById(R.id.error_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // The receiver listens for signal, Wi-Fi network-state, Wi-Fi-state and connectivity
        // broadcasts, but only the last two lead to any action.
        registerWifiReceiver();
    }

    /**
     * Looks up a public setMobileDataEnabled(boolean) method on the ConnectivityManager's runtime
     * class and invokes it; if the lookup or call fails, the exception is printed and the 5-second
     * check sees whatever state results.
     */
    public void setMobileDataEnabled(boolean enabled)
    {
        try
        {
            ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            Class<?> ownerClass = connectivity.getClass();

            Class<?>[] argsClass = new Class[1];
            argsClass[0] = boolean.class;

            Method method = ownerClass.getMethod("setMobileDataEnabled", argsClass);

            method.invoke(connectivity, enabled);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
