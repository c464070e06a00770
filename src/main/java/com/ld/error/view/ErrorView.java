/*
 * Error panel that inflates error_view into a white RelativeLayout, shows an error message and
 * forwards taps on the refresh button to an OnRetryListener. setErrorStrClick can make the message
 * open the network dialog or a system settings screen, depending on a state code. setNightOrDay
 * swaps the background and the button style.
 */
package com.ld.error.view;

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

import com.ld.errorlibrary.R;
import com.tormetra.publiccode.util.DeviceUtils;

public class ErrorView extends RelativeLayout
{

    private View refreshButton;
    private TextView errorText;
    private OnRetryListener errorListener;
    private NetSettingDialog netSettingDialog;

    public ErrorView(Context context)
    {
        super(context);
        initView(context);
    }

    public ErrorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context)
    {
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.error_view, this);
        refreshButton = findViewById(R.id.error_refresh);
        errorText = (TextView) findViewById(R.id.error_str);
        // The listener is read at click time, so setErrorListener can be called at any point; with
        // none set, a tap does nothing.
        refreshButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (errorListener != null)
                    errorListener.onRetry();
            }
        });

    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
       
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
    }

    public interface OnRetryListener
    {
        public void onRetry();
    }

    public void setErrorListener(OnRetryListener listener)
    {
        errorListener = listener;
    }

    /**
     * Sets the message at 16 dp and marks the text not clickable, clearing the clickable flag that
     * setErrorStrClick turns on.
     */
    public void setErrorStr(String str)
    {
        errorText.setText(str);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        errorText.setClickable(false);

    }

    /**
     * Makes the message clickable. State 1 shows NetSettingDialog, 2 opens the data roaming
     * settings, 3 opens the Wi-Fi settings, and any other value makes the tap do nothing. Each
     * call installs a new handler that replaces the previous one.
     */
    public void setErrorStrClick(final int state)
    {
        errorText.setClickable(true);
        errorText.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (state == 1)
                {
                    showNetSettingDialog();
                }
                else if(state == 2)
                {
                    openRoamingSettings();
                }
                else if (state == 3)
                {
                    openWifiSettings();
                }

            }
        });

    }
    
    /**
     * The intent is passed to DeviceUtils.startActivitySafely instead of being started directly.
     */
    public void openWifiSettings(){
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        DeviceUtils.startActivitySafely(getContext(), intent);
    }
    
    public void openRoamingSettings(){
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        DeviceUtils.startActivitySafely(getContext(), intent);
    }
    
    /**
     * Creates a new dialog only when none exists or the last one is no longer showing, so repeated
     * taps do not stack dialogs; any exception from creating or showing it is printed rather than
     * thrown.
     */
    public void showNetSettingDialog(){
        try
        {
            if (netSettingDialog == null || !netSettingDialog.isShowing())
            {
                netSettingDialog = new NetSettingDialog(getContext());
                netSettingDialog.show();
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Night mode uses a black background and the night button selector; day mode restores the
     * white background that initView set.
     */
    public void setNightOrDay(boolean isNightMode){
        if(isNightMode){
            setBackgroundColor(Color.BLACK);
            refreshButton.setBackgroundResource(R.drawable.error_button_back_seletor_night);
        }else{
            setBackgroundColor(Color.WHITE);
            refreshButton.setBackgroundResource(R.drawable.error_button_back_seletor);
        }
    }
   
}
