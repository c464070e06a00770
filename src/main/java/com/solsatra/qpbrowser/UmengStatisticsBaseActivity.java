package com.solsatra.qpbrowser;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Abstract activity class that handles Umeng metrics.
 * All the subclasses will automatically get logging capabilities.
 * 
 * To add new activities to tracking, make them extend this class.
 * Page tracking is skipped for activities whose
 * {@link #isPageTrackingDisabled()} returns true.
 *
 */
public abstract class UmengStatisticsBaseActivity extends FragmentActivity {

    /**
     * Returns true to skip Umeng page tracking for this activity.
     */
    public abstract boolean isPageTrackingDisabled();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

		//是否是夜间模式。
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// Missing preference defaults to "day", and any value other than "night" also selects
			// the day theme.
			String model=sp.getString("browser_model","day");
		if(model.equals("night")){
			BrowserApplication.isNightMode=true;
			// setTheme runs before any content view is set in this class, so subclasses that
			// inflate their layout after super.onCreate get the chosen theme.
			this.setTheme(R.style.AppNightTheme);
		}else{
			this.setTheme(R.style.AppforDayTheme);
			BrowserApplication.isNightMode=false;
		}

		// A subclass that sets its content view after super.onCreate has no child here yet, so the
		// null check skips this step for it.
		if(android.os.Build.VERSION.SDK_INT >= 23){
			ViewGroup contentFrameLayout = (ViewGroup) this.findViewById(android.R.id.content);
			View parentView = contentFrameLayout.getChildAt(0);
			if (parentView != null) {
				parentView.setFitsSystemWindows(true);
			}
		}
		BrowserUtils.setStatusBarColor(this);
    }

    @Override
    protected void onPause() {
      super.onPause();
      // Page end and the later page start use the same key, the simple class name, so each pause
      // pairs with the resume before it.
      if (!isPageTrackingDisabled()) {
      	MobclickAgent.onPageEnd(getClass().getSimpleName());
      }
      MobclickAgent.onPause(this);      
    }

    @Override
    protected void onResume() {
      super.onResume();
	  if (!isPageTrackingDisabled()) {
      	MobclickAgent.onPageStart(getClass().getSimpleName());
      }
	  MobclickAgent.onResume(this);
    }
}
