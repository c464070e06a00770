/*
 * Shows a two-row chooser whose choice is saved with PreferenceStore.setUaStatus as 1 for the day
 * row or 2 for the night row. A check icon and a highlighted text colour mark the chosen row.
 * initViews looks up the views once. updateThemeSelection then redraws both rows from a status
 * value on create, on resume and straight after each tap. The back row only finishes the activity
 * and changes nothing.
 */
package com.solsatra.qpbrowser;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.qpbrowser.utils.PreferenceStore;

import org.adblockplus.libadblockplus.R;

public class UAActivity extends RootActivity implements View.OnClickListener{
    private RelativeLayout backLayout;
    private TextView titleText;
    private ImageView dayCheck;
    private ImageView nightCheck;
    private RelativeLayout dayLayout;
    private RelativeLayout nightLayout;
    private TextView dayText, nightText;
    /**
     * Every row listener is this activity, and onClick tells the rows apart by view id, so a new
     * row needs its id added there as well as here.
     */
    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.backLay);
        titleText = (TextView) findViewById(R.id.title_title_tv);
        dayLayout = (RelativeLayout) findViewById(R.id.dayLayout);
        nightLayout = (RelativeLayout) findViewById(R.id.nightLayout);
        dayText = (TextView) findViewById(R.id.dayText);
        dayCheck = (ImageView) findViewById(R.id.dayCheck);
        nightText = (TextView) findViewById(R.id.nightText);
        nightCheck = (ImageView) findViewById(R.id.nightCheck);
        titleText.setText("网页样式");
        backLayout.setOnClickListener(this);
        dayLayout.setOnClickListener(this);
        nightLayout.setOnClickListener(this);
    }

    // 更新选中状态图标
    private void updateThemeSelection(int status) {
        // Only 1 and 2 change the views, so any other stored value leaves both rows as the layout
        // defines them. The unselected row's text colour follows BrowserApplication.isNightMode,
        // which is set true when the "browser_model" preference is "night".
        switch (status) {
            case 1:
                // The chosen row always gets checkTvSelector whatever the night flag is; only the
                // row that is not chosen switches between tv_night and tvDefaultSelector.
                dayText.setTextColor(getResources().getColor(R.color.checkTvSelector));
                dayCheck.setVisibility(View.VISIBLE);
                if (BrowserApplication.isNightMode) {
                    nightText.setTextColor(getResources().getColor(R.color.tv_night));
                } else {
                    nightText.setTextColor(getResources().getColor(R.color.tvDefaultSelector));
                }
                nightCheck.setVisibility(View.INVISIBLE);
                break;
            case 2:
                if (BrowserApplication.isNightMode) {
                    dayText.setTextColor(getResources().getColor(R.color.tv_night));
                } else {
                    dayText.setTextColor(getResources().getColor(R.color.tvDefaultSelector));
                }
                dayCheck.setVisibility(View.INVISIBLE);
                nightText.setTextColor(getResources().getColor(R.color.checkTvSelector));
                nightCheck.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
            case R.id.dayLayout:
                // The value written here is what getUaStatus returns on the next onCreate or
                // onResume, so 1 and 2 must stay in step with the cases in updateThemeSelection.
                PreferenceStore.setUaStatus(this, 1);
                updateThemeSelection(1);
                break;
            case R.id.nightLayout:
                updateThemeSelection(2);
                PreferenceStore.setUaStatus(this, 2);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ua;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run after super.onCreate, because its view lookups need the content view
        // to be in place by then.
        initViews();
        // This comes after initViews because the switch writes to the view fields found there, and
        // they are null until then.
        updateThemeSelection(PreferenceStore.getUaStatus(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored value is read again on every resume, so the marks match a value that was
        // saved while this screen was in the background.
        updateThemeSelection(PreferenceStore.getUaStatus(this));
    }
}
