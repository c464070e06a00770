/*
 * Base for the news screens: it sets the layout named by the subclass, reads the night-mode
 * setting, colors the title bar and back icon, and on API 23 and up also colors the status bar.
 * The choice depends on night mode and on this app's package name. Subclass layouts must contain
 * the views news_titlebar, news_titlebar_line, back and backLay, which are looked up here.
 */
package com.tormetra.publiccode.activity.news;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.util.StatusBarStylerAlt;
import com.tormetra.publiccode.util.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate before applyTheme runs, so subclasses can read it once super.onCreate
     * returns.
     */
    public boolean nightMode = false; // true = 晚上模式，false = 白天模式

    public abstract int getLayoutId();

    /**
     * Maps the app's package name to an opaque ARGB color; any other package gets white.
     */
    private static int getThemeColor(Activity activity) {
        String packageName = activity.getPackageName();
        switch (packageName) {
            case "com.jx.minibrowser":
                return 0xff4aae3a;
            case "com.my.browserplus":
                return 0xff0e88eb;
            case "com.jx.privatebrowser":
                return 0xff373737;
            case "com.solsatra.qpbrowser":
                return 0xff3f9dd5;
            case "com.jx.safebrowser":
                return 0xfff9f9f9;
            default:
                return 0xffffffff;
        }
    }

    /**
     * Views are looked up in this activity, while the package name and status bar come from the
     * activity passed in.
     */
    public void applyTheme(Activity activity, boolean nightMode) {
        final int themeColor = getThemeColor(activity);
        RelativeLayout titleBar = findViewById(R.id.news_titlebar);
        View titlebar_line = findViewById(R.id.news_titlebar_line);
        ImageView backImageView = findViewById(R.id.back);
        if (nightMode) {
            titleBar.setBackgroundColor(Color.parseColor("#111111"));
            titlebar_line.setBackgroundColor(Color.parseColor("#333333"));
            backImageView.setImageResource(R.drawable.return_night);
        } else {
            String packageName = activity.getPackageName();
            switch (packageName) {
                // This package gets a drawable background rather than a flat color.
                case "com.solsatra.qpbrowser":
                    titleBar.setBackgroundResource(R.drawable.title_back_bg);
                    break;
                default:
                    titleBar.setBackgroundColor(themeColor);
                    break;
            }

            // These packages show the night back icon in day mode as well; any other package keeps
            // the icon set in the layout.
            switch (packageName) {
                case "com.jx.minibrowser":
                case "com.solsatra.qpbrowser":
                case "com.my.browserplus":
                case "com.jx.privatebrowser":
                    backImageView.setImageResource(R.drawable.return_night);
                    break;
            }
        }

        // The light status-bar text used for light theme colors needs API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The first child of the content frame is the subclass layout's root.
            final View rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (rootView != null) {
                // Sets fits system window so we can set a color
                rootView.setFitsSystemWindows(true);
            }

            if (nightMode) {
                StatusBarStylerAlt.setStatusBarColor(activity, 0xff0f1217, false);
            } else {
                boolean isDarkTextOnStatusBar;

                // Dark text is used unless the color is one of the four darker theme colors; white
                // (0xffffffff) and 0xfff9f9f9 get dark text, while 0xff0e88eb gets light text.
                switch (themeColor) {
                    case 0xff3f9dd5:
                    case 0xff373737:
                    case 0xff0e88eb:
                    case 0xff4aae3a:
                        isDarkTextOnStatusBar = false;
                        break;
                    default:
                        isDarkTextOnStatusBar = true;
                        break;
                }
                StatusBarStylerAlt.setStatusBarColor(activity, themeColor, isDarkTextOnStatusBar);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before applyTheme and the backLay lookup, because both look up views in this
        // layout.
        setContentView(getLayoutId());
        final boolean nightMode = AppUtils.isNightMode(this);
        this.nightMode = nightMode;
        applyTheme(this, nightMode);
        findViewById(R.id.backLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
