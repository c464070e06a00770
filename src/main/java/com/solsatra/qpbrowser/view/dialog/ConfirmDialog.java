/*
 * Shows a generic confirm dialog from the dialog_common layout, which has two button rows. The
 * first row carries the custom labels, and showResult swaps it for the second row. Title and
 * labels live in fields until onCreate copies them into the views, so the setters must run before
 * the first show. Every button dismisses the dialog and then calls ConfirmCallback, while the
 * close icon only dismisses. show does nothing when the dialog is already showing or the owning
 * Activity is finishing.
 */
package com.solsatra.qpbrowser.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.qpbrowser.BrowserApplication;

import org.adblockplus.libadblockplus.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * The row shown at creation; showResult hides it and reveals secondLayout.
     */
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;

    private ConfirmCallback callback;

    private Context context;
    private String cancelText = "取消";
    private String confirmText = "确定";
    private String title;
    private String message = "";
    private ImageView closeImg;
    private TextView messageText;

    public ConfirmDialog(Context context, ConfirmCallback callback, int themeResId) {
        super(context, themeResId);
        this.callback = callback;
        this.context = context;
    }

    /**
     * Called once from onCreate; firstLayout and secondLayout become non-null only here.
     */
    private void initViews() {
        firstLayout = findViewById(R.id.first);
        secondLayout = findViewById(R.id.second);

        Button cancelBtn1 = (Button) findViewById(R.id.dialog_confirm_cancel1);
        Button sureBtn1 = (Button) findViewById(R.id.dialog_confirm_sure1);
        Button cancelBtn2 = (Button) findViewById(R.id.dialog_confirm_cancel2);
        Button sureBtn2 = (Button) findViewById(R.id.dialog_confirm_sure2);

        TextView dialogTitle = (TextView) findViewById(R.id.dialog_confirm_title);

        closeImg = (ImageView) findViewById(R.id.dialog_confirm_close_img);
        closeImg.setOnClickListener(this);

        RelativeLayout layout = new RelativeLayout(context);
        int color = Color.parseColor("#90141416");
        layout.setBackgroundColor(color);
        RelativeLayout layout1 = findViewById(R.id.dialog_confirm_root);
        TextView messageTextView1 = (TextView) findViewById(R.id.dialog_msg1);
        TextView messageTextView2 = (TextView) findViewById(R.id.dialog_msg2);
        messageText = (TextView) findViewById(R.id.dialog_confirm_msg);

        cancelBtn1.setOnClickListener(this);
        sureBtn1.setOnClickListener(this);
        cancelBtn2.setOnClickListener(this);
        sureBtn2.setOnClickListener(this);

        // If setHeaderText was never called, title is null and the title view shows empty text.
        dialogTitle.setText(title);
        // Only the first pair receives the custom labels; the second pair keeps the layout's text.
        cancelBtn1.setText(cancelText);
        sureBtn1.setText(confirmText);

        messageText.setText(message);

        // When BrowserApplication.isNightMode is set, all four buttons are grey. Otherwise
        // cancel is dark and confirm uses the accent color.
        if (BrowserApplication.isNightMode) {
            cancelBtn1.setTextColor(Color.parseColor("#999999"));
            sureBtn1.setTextColor(Color.parseColor("#999999"));
            cancelBtn2.setTextColor(Color.parseColor("#999999"));
            sureBtn2.setTextColor(Color.parseColor("#999999"));
        } else {
            cancelBtn1.setTextColor(Color.parseColor("#333333"));
            sureBtn1.setTextColor(Color.parseColor("#2b8694"));
            cancelBtn2.setTextColor(Color.parseColor("#333333"));
            sureBtn2.setTextColor(Color.parseColor("#2b8694"));
        }
    }

    public void setCancelText(String cancelText) {

        this.cancelText = cancelText;
    }

    public void setConfirmText(String confirmText) {

        this.confirmText = confirmText;
    }

    public void setHeaderText(String title) {

        this.title = title;
    }

    /**
     * Before onCreate both layouts are null, so the NullPointerException is caught and printed and
     * the call has no effect. E.g. calling showResult right after construction, before show,
     * changes nothing.
     */
    public void showResult() {
        try {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Both rows behave alike: sure buttons call onConfirm and cancel buttons call onCancel, each
     * after dismiss.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_confirm_cancel1:
                dismiss();
                callback.onCancel();
                break;
            case R.id.dialog_confirm_sure1:
                dismiss();
                callback.onConfirm();
                break;
            case R.id.dialog_confirm_cancel2:
                dismiss();
                callback.onCancel();
                break;
            case R.id.dialog_confirm_sure2:
                dismiss();
                callback.onConfirm();
                break;

            // The close icon closes the dialog without notifying the callback.
            case R.id.dialog_confirm_close_img:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);

        initViews();
    }

    /**
     * context is cast to Activity, so the dialog must be built with an Activity context. Any
     * exception from the cast or from super.show is caught and printed rather than thrown.
     */
    @Override
    public void show() {
        try {
            // Skips repeated shows and Activities that are finishing.
            if (!isShowing() && context != null && !((Activity) context).isFinishing()) {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
