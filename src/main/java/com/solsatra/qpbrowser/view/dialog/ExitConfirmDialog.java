/*
 * Asks the user to confirm leaving the app and offers two toggle icons. A toggle only flips a
 * boolean field and swaps its icon; nothing is applied until the confirm button. That button
 * applies the choices, records a preference, dismisses and calls the callback, removes the
 * floating window, clears the cleanup instance, then finishes the Activity. Close and cancel only
 * dismiss and call the callback, so every way out ends in ExitCallback.onConfirm, whether or not
 * the app actually exits.
 */
package com.solsatra.qpbrowser.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatra.qpbrowser.core.controller.BrowserController3;
import com.solsatra.qpbrowser.FloatWindowManager;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.CleanupUtils;

import org.adblockplus.libadblockplus.R;

/**
 * 退出提醒
 *
 */
public class ExitConfirmDialog extends Dialog {
    private Context context;

    private ExitCallback callback;

    /**
     * Both start off, matching the unchecked icons that onCreate sets.
     */
    private boolean dataChecked = false, historyChecked = false;
    private ImageView dataToggleIcon, historyToggleIcon;
    private BrowserController3 controller;
    public ExitConfirmDialog(Context context,BrowserController3 controller, ExitCallback callback) {
        super(context, R.style.Money_DialogBaseTheme1);
        this.context = context;
        this.callback = callback;
        this.controller = controller;
    }

    /**
     * Dismisses before the callback, so the dialog is gone when the caller reacts.
     */
    private void finishWithCallback() {
        dismiss();
        callback.onConfirm();
    }
    /**
     * 应用各种操作
     */
    private void applyChoices() {
        // controller.reloadAll runs only when the history toggle is on. The stored setting is the
        // inverse of dataChecked, so leaving the data toggle off stores true.
        if (historyChecked) {
            this.controller.reloadAll();
        }
        PreferenceStore.setNoNoticeSetting(context, !dataChecked);
    }


    /**
     * 设置图片状态
     */
    private void setToggleImage(ImageView imageView, boolean isChecked) {
        if (imageView != null) {
            imageView.setImageResource(isChecked ? R.drawable.ic_switch_checked : R.drawable.ic_switch_uncheck);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_exit);

        TextView titleText = (TextView) findViewById(R.id.dialog_exit_content);

        // 头部
        String appName = BrowserUtils.getAppName(context);
        // If getAppName returns null, the layout's own text stays in place.
        if (appName != null) {
            titleText.setText("退出" + appName + "？");

        }


        Button sureBtn = (Button) findViewById(R.id.dialog_exit_btn_sure);
        Button cancelBtn = (Button) findViewById(R.id.dialog_exit_btn_cancel);

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Choices and preferences are written first; finishing the Activity is the last
                // step of the exit path.
                applyChoices();
                PreferenceStore.setTestNum(context, 1);
                finishWithCallback();
                FloatWindowManager.removeFloatWindow(context);
                CleanupUtils.clearInstance();
                ((Activity) context).finish();
            }
        });

        findViewById(R.id.dialog_exit_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithCallback();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finishWithCallback();
            }
        });

        historyToggleIcon = (ImageView) findViewById(R.id.dialog_exit_history_toggle);
        dataToggleIcon = (ImageView) findViewById(R.id.dialog_exit_data_toggle);

        historyToggleIcon.setImageResource(R.drawable.ic_switch_uncheck);
        dataToggleIcon.setImageResource(R.drawable.ic_switch_uncheck);

        // Each tap flips the flag and redraws the icon, so two taps return to the starting state.
        historyToggleIcon.setOnClickListener(new View.OnClickListener() {
             @Override public void onClick(View view) {
                 historyChecked = !historyChecked;
                 setToggleImage(historyToggleIcon, historyChecked);
             }
        });

        dataToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataChecked = !dataChecked;

                setToggleImage(dataToggleIcon, dataChecked);
            }
        });
    }

    @Override
    public void show() {
        try {
            // context must be an Activity; a failed cast or a failure in super.show is printed,
            // not thrown.
            if (!isShowing() && context != null && !((Activity) context).isFinishing()) {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every way out of the dialog: confirm, cancel and the close button.
     */
    public interface ExitCallback {
        void onConfirm();
    }
}
