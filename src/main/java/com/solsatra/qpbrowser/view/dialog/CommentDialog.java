/*
 * Shows a two-action confirmation dialog whose title and button labels sit in fields and are
 * copied into the views only when onCreate runs initViews. Setters therefore take effect only if
 * called before the dialog is first shown; later calls change the fields but not the screen. Each
 * of the four buttons dismisses the dialog and then reports confirm or cancel to the
 * CommentListener. A tap on the background layout dismisses without calling the listener.
 * BrowserApplication.isNightMode, read at creation time, picks the button text colors.
 */
package com.solsatra.qpbrowser.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.utils.BrowserUtils;

import org.adblockplus.libadblockplus.R;

public class CommentDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout layout;
    private CommentListener listener;

    private Context context;

    /**
     * Defaults used when setCancelLabel or setConfirmLabel is not called before the first show.
     */
    private String cancelText = "取消";
    private String confirmText = "确定";
    private String title;
    private String message = "";

    private TextView messageText;
    private TextView titleText;

    private Button cancelBtn1;
    private Button sureBtn1;
    private Button cancelBtn2;
    private Button sureBtn2;

    public CommentDialog(Context context, CommentListener listener, int themeResId) {
        super(context, themeResId);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Runs once from onCreate, after setContentView, so every findViewById here resolves against
     * public_userdialog_comment.
     */
    private void initViews() {
        LinearLayout layout1 = findViewById(R.id.first);
        LinearLayout layout2 = findViewById(R.id.second);

        cancelBtn1 = (Button) findViewById(R.id.dialog_confirm_cancel1);
        sureBtn1 = (Button) findViewById(R.id.dialog_confirm_sure1);
        cancelBtn2 = (Button) findViewById(R.id.dialog_confirm_cancel2);
        sureBtn2 = (Button) findViewById(R.id.dialog_confirm_sure2);

        titleText = (TextView) findViewById(R.id.dialog_confirm_title);

        // Kept in a field because both showOverlay and the background click need it after
        // creation.
        layout = findViewById(R.id.background_rl);
        layout.setOnClickListener(this);

        RelativeLayout heightLayout = new RelativeLayout(context);
        int color = Color.parseColor("#90141416");
        heightLayout.setBackgroundColor(color);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        messageText = (TextView) findViewById(R.id.dialog_confirm_msg);

        cancelBtn1.setOnClickListener(this);
        sureBtn1.setOnClickListener(this);
        cancelBtn2.setOnClickListener(this);
        sureBtn2.setOnClickListener(this);

        // Only the first button pair gets the custom labels; the second pair keeps the layout's
        // own text.
        titleText.setText(title);
        cancelBtn1.setText(cancelText);
        sureBtn1.setText(confirmText);

        messageText.setText(message);

        // When BrowserApplication.isNightMode is set, all buttons are grey. Otherwise cancel is
        // dark and confirm uses the accent color.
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

    /**
     * Call this only after onCreate has run, since layout is assigned in initViews; before that it
     * throws NullPointerException.
     */
    public void showOverlay(){
        layout.setVisibility(View.VISIBLE);
    }

    public void setCancelLabel(String cancelText){
        this.cancelText = cancelText;
    }

    public void setConfirmLabel(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setHeaderText(String title){
        this.title = title;
    }

    /**
     * Same ordering rule as showOverlay, because titleText exists only after onCreate; dpToPx
     * turns 19 dp into pixels for the top padding.
     */
    public void adjustTitlePadding() {
        titleText.setPadding(0, BrowserUtils.dpToPx(19), 0,0);
    }

    /**
     * Every button branch dismisses first, so the dialog is already closed when the listener runs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_confirm_cancel1:
                dismiss();
                listener.onCancel();
                break;

            case R.id.dialog_confirm_sure1:
                dismiss();
                listener.onConfirm();
                break;

            case R.id.dialog_confirm_cancel2:
                dismiss();
                listener.onCancel();
                break;

            // A tap on the background records the "closecomment" event and closes the dialog;
            // neither onConfirm nor onCancel fires.
            case R.id.background_rl:
                BrowserUtils.logUmengEvent(context, "closecomment");
                dismiss();
                break;

            case R.id.dialog_confirm_sure2:
                dismiss();
                listener.onConfirm();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_userdialog_comment);

        initViews();
    }

    /**
     * Receives the outcome: onConfirm for either confirm button, onCancel for either cancel
     * button.
     */
    public interface CommentListener{
        void onConfirm();
        void onCancel();
    }

}
