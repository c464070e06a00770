/*
 * Lets the user choose the screen-orientation mode, stores the choice in PreferenceStore as 1, 2
 * or 3, and applies it at once. applyOrientationMode both requests that orientation for this
 * activity and marks the chosen row with the selected text color and a visible check icon, giving
 * the other two rows the night or day color. It runs from the stored value in onCreate and in
 * every onResume, and again after each row tap. Pause and resume are also reported to
 * MobclickAgent.
 */
package com.solsatra.qpbrowser;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.umeng.analytics.MobclickAgent;

import org.adblockplus.libadblockplus.R;

public class OriActivity extends RootActivity implements View.OnClickListener{
    /**
     * Bound to iv_sensor: the check icon of the rotation-setting row, visible only in mode 1.
     */
    private ImageView landscapeIcon;
    /**
     * Bound to iv_heng: the landscape row's check icon, visible only in mode 2.
     */
    private ImageView landscapeIcon2;
    /**
     * Bound to iv_shu: the portrait row's check icon, visible only in mode 3.
     */
    private ImageView portraitIcon;
    private TextView sensorText;
    private TextView landscapeText;
    private TextView portraitText;

    private void initViews(){
        RelativeLayout backLayout = this.findViewById(R.id.backLay);
        RelativeLayout sensorLayout = this.findViewById(R.id.rel_ori_sensor);
        RelativeLayout landscapeLayout = this.findViewById(R.id.rel_ori_heng);
        RelativeLayout portraitLayout = this.findViewById(R.id.rel_ori_shu);
        TextView titleTextView = this.findViewById(R.id.title_title_tv);
        titleTextView.setText("屏幕旋转");
        backLayout.setOnClickListener(this);
        sensorLayout.setOnClickListener(this);
        landscapeLayout.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        sensorText = this.findViewById(R.id.tv_sensor);
        landscapeText = this.findViewById(R.id.tv_heng);
        portraitText = this.findViewById(R.id.tv_shu);

        // The icon fields are bound to the rows in order: sensor, landscape, portrait.
        landscapeIcon = this.findViewById(R.id.iv_sensor);
        landscapeIcon2 = this.findViewById(R.id.iv_heng);
        portraitIcon = this.findViewById(R.id.iv_shu);
    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_ori;
    }

    @Override
    public void onClick(View view) {
        // Each row tap saves its mode before applying it, so later resumes apply the same mode
        // again.
        int id = view.getId();
        switch (id) {
            case R.id.backLay:
                finish();
                break;
            case R.id.rel_ori_sensor:
                PreferenceStore.setOriStatus(this, 1);
                applyOrientationMode(1);
                break;
            case R.id.rel_ori_heng:
                PreferenceStore.setOriStatus(this, 2);
                applyOrientationMode(2);
                break;
            case R.id.rel_ori_shu:
                PreferenceStore.setOriStatus(this, 3);
                applyOrientationMode(3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initViews();
        // A stored value outside 1 to 3 matches no case, so orientation and highlighting stay as
        // the layout defines them.
        int oriStatus = PreferenceStore.getOrientationStatus(this);
        this.applyOrientationMode(oriStatus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume, so the screen always reflects the stored preference.
        int oriStatus = PreferenceStore.getOrientationStatus(this);
        this.applyOrientationMode(oriStatus);
        MobclickAgent.onResume(this);
    }

    // 1: follow the user's rotation setting, 2: landscape, 3: portrait
    private void applyOrientationMode(int mode){
        switch (mode) {
            case 1:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                // The chosen row gets the selected color. Its two neighbours get tv_night in night
                // mode or ori_text_normal otherwise; each case resets the two rows it did not
                // pick.
                sensorText.setTextColor(this.getResources().getColor(R.color.ori_text_selected));
                landscapeIcon.setVisibility(View.VISIBLE);
                landscapeIcon2.setVisibility(View.INVISIBLE);
                portraitIcon.setVisibility(View.INVISIBLE);
                if (BrowserApplication.isNightMode) {
                    landscapeText.setTextColor(this.getResources().getColor(R.color.tv_night));
                    portraitText.setTextColor(this.getResources().getColor(R.color.tv_night));
                } else {
                    landscapeText.setTextColor(this.getResources().getColor(R.color.ori_text_normal));
                    portraitText.setTextColor(this.getResources().getColor(R.color.ori_text_normal));
                }
                break;
            case 2:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                landscapeText.setTextColor(this.getResources().getColor(R.color.ori_text_selected));
                // Exactly one check icon is visible per mode; the other two are set INVISIBLE, so
                // they keep their layout space.
                landscapeIcon.setVisibility(View.INVISIBLE);
                landscapeIcon2.setVisibility(View.VISIBLE);
                portraitIcon.setVisibility(View.INVISIBLE);
                if (BrowserApplication.isNightMode) {
                    sensorText.setTextColor(this.getResources().getColor(R.color.tv_night));
                    portraitText.setTextColor(this.getResources().getColor(R.color.tv_night));
                } else {
                    sensorText.setTextColor(this.getResources().getColor(R.color.ori_text_normal));
                    portraitText.setTextColor(this.getResources().getColor(R.color.ori_text_normal));
                }
                break;
            case 3:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                portraitText.setTextColor(this.getResources().getColor(R.color.ori_text_selected));
                landscapeIcon.setVisibility(View.INVISIBLE);
                landscapeIcon2.setVisibility(View.INVISIBLE);
                portraitIcon.setVisibility(View.VISIBLE);
                if (BrowserApplication.isNightMode) {
                    landscapeText.setTextColor(this.getResources().getColor(R.color.tv_night));
                    sensorText.setTextColor(this.getResources().getColor(R.color.tv_night));
                } else {
                    landscapeText.setTextColor(this.getResources().getColor(R.color.ori_text_normal));
                    sensorText.setTextColor(this.getResources().getColor(R.color.ori_text_normal));
                }
                break;
        }
    }
}
