/*
 * Draws several permission and privacy prompts from one layout and picks which section to show
 * from the type number passed to the constructor. onCreate hides every section except the one for
 * that type, fills its texts with the app name, and registers this as the click listener on that
 * section's buttons. Every click first dismisses the dialog and then maps the button id to one of
 * the three PermissionCallback methods. setMessage reaches the prompt text only for types 0 and 3,
 * and only after onCreate has run.
 */
package com.solsatra.qpbrowser.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormetra.publiccode.view.PrivacyProtocolHelper;
import com.solsatra.qpbrowser.utils.BrowserUtils;

import org.adblockplus.libadblockplus.R;

public class PermissionDialog extends Dialog implements View.OnClickListener {
    private TextView titleText;
    private Button cancelBtn, sureBtn, agreeBtn;

    private PermissionCallback listener;

    private Context context;
    /**
     * Types 0 and 3 share the first section, 1 and 4 the second, 2 and 5 the notification section,
     * and 6 the privacy section. Any other value hides all of them and wires no buttons.
     */
    private int type;

    public PermissionDialog(@NonNull Context context, PermissionCallback listener, int type) {
        super(context, R.style.Money_DialogBaseTheme1);
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    /**
     * titleText is assigned only for types 0 and 3 inside onCreate, so calls before show or for
     * other types are ignored.
     */
    public void setMessage(String message) {
        if (titleText != null) {
            titleText.setText(message);
        }
    }


    @Override
    public void onClick(View view) {
        // The dialog is dismissed for every clicked view, including ids that reach the default
        // branch.
        dismiss();
        switch (view.getId()) {
            // The sure and continue buttons from every section all mean confirm.
            case R.id.dialog_request_permission_bt_sure_continue:
            case R.id.dialog_request_permission_bt_sure1:
            case R.id.dialog_request_permission_bt_sure_wifi:
            case R.id.dialog_request_permission_bt_sure2:
            case R.id.dialog_request_permission_bt_sure_notification:
                listener.onConfirm();
                break;

            case R.id.dialog_request_permission_bt_cancel:
                listener.onCancel();
                break;
            // The exit buttons of the privacy, file/network and notification sections all map to
            // onDeny.
            case R.id.dialog_request_permission_bt_exit:
            case R.id.dialog_request_permission_bt_exit2:
            case R.id.dialog_request_permission_bt_exit_notification:
                listener.onDeny();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_request_permission);

        LinearLayout layout1 = findViewById(R.id.dialog_request_permission_layout1);
        RelativeLayout layout2 = findViewById(R.id.dialog_request_permission_layout2);
        RelativeLayout notification = findViewById(R.id.notification_layout);

        String appName = BrowserUtils.getAppName(context);

        // The privacy section starts hidden; only type 6 shows it again.
        View privacyView = findViewById(R.id.linear_permission_privacy_home);
        privacyView.setVisibility(View.GONE);
        switch (this.type) {
            case 0:
            case 3:
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                notification.setVisibility(View.GONE);
                // 头部
                titleText = (TextView) findViewById(R.id.dialog_request_permission_text);

                LinearLayout buttonLayout = findViewById(R.id.dialog_request_permission_bt);  //取消+确认按钮布局 可隐藏
                cancelBtn = (Button) findViewById(R.id.dialog_request_permission_bt_cancel); //取消按钮
                sureBtn = (Button) findViewById(R.id.dialog_request_permission_bt_sure1); //确认按钮
                agreeBtn = (Button) findViewById(R.id.dialog_request_permission_bt_sure2);
                View line = findViewById(R.id.dialog_request_permission_bt1);

                cancelBtn.setOnClickListener(this);
                sureBtn.setOnClickListener(this);
                agreeBtn.setOnClickListener(this);

                // Type 0 shows only the single agree button and its separator line; type 3 shows
                // the button row instead and hides both.
                if (this.type == 0) {
                    buttonLayout.setVisibility(View.GONE);
                    agreeBtn.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                    agreeBtn.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                }

                break;
            case 1:
            case 4:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                notification.setVisibility(View.GONE);

                TextView titleText2 = (TextView) findViewById(R.id.dialog_request_permission_title);
                ImageView image = (ImageView) findViewById(R.id.dialog_request_permission_iv2);

                // Both strings take appName as a format argument. Type 4 swaps in the network text
                // and hides the image, while type 1 keeps the files text and the image.
                String text = context.getString(R.string.permission_files, appName);
                image.setVisibility(View.VISIBLE);
                if (type == 4) {
                    text = context.getString(R.string.permission_netstate_tip, appName);
                    image.setVisibility(View.GONE);
                }

                titleText2.setText(text);

                ((Button) findViewById(R.id.dialog_request_permission_bt_sure_wifi)).setOnClickListener(this);
                findViewById(R.id.dialog_request_permission_bt_exit2).setOnClickListener(this);
                break;
            case 2:
            case 5:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                // Only the notification section stays visible; its title and two content texts are
                // filled with appName below.
                notification.setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.permission_title_notification)).setText(appName);
                ((TextView) findViewById(R.id.permission_content_title_notification)).setText(context.getString(R.string.permission_sms_tip, appName));
                ((TextView) findViewById(R.id.permission_content_notification)).setText(context.getString(R.string.permission_contact_tip, appName));
                ((TextView) findViewById(R.id.permission_content_bottom_notification)).setText(Html.fromHtml("请在 <font color='#2A2A2A'>权限管理</font> 中设置开启"));

                findViewById(R.id.dialog_request_permission_bt_exit_notification).setOnClickListener(this);
                findViewById(R.id.dialog_request_permission_bt_sure_notification).setOnClickListener(this);

                // Types 2 and 5 differ only in this head image.
                ImageView iv_Head = findViewById(R.id.iv_Head);
                if (type == 5) {
                    iv_Head.setImageResource(R.drawable.ic_notification_chulihao);
                } else {
                    iv_Head.setImageResource(R.drawable.ic_permission_notification);
                }
                break;
            case 6:
                 // All three permission sections are hidden so that only the privacy section
                 // shows.
                 layout1.setVisibility(View.GONE);
                 layout2.setVisibility(View.GONE);
                 notification.setVisibility(View.GONE);

                privacyView.setVisibility(View.VISIBLE);
                TextView contentTv = findViewById(R.id.dialog_request_permission_content2);
                findViewById(R.id.dialog_request_permission_bt_exit).setOnClickListener(this);
                ((Button) findViewById(R.id.dialog_request_permission_bt_sure_continue)).setOnClickListener(this);
                // The formatted text gets two link spans, for the two bracketed titles, passing 1
                // and 2 to addPrivacyLink.
                String privacyText = context.getString(R.string.common_privacy_content2, appName);
                SpannableString spanStr = new SpannableString(privacyText);
                PrivacyProtocolHelper.addPrivacyLink(context, spanStr, privacyText, "《隐私政策》", 1, null);
                PrivacyProtocolHelper.addPrivacyLink(context, spanStr, privacyText, "《服务协议》", 2, null);
                contentTv.setText(spanStr);
                // LinkMovementMethod lets the link spans respond to taps, and the transparent
                // highlight removes the colored background while a link is pressed.
                contentTv.setMovementMethod(LinkMovementMethod.getInstance());
                contentTv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            default:
                break;
        }
    }

    @Override
    public void show() {
        try {
            // context must be an Activity; failures from the cast or super.show are printed, not
            // thrown.
            if (!isShowing() && context != null && !((Activity) context).isFinishing()) {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onConfirm for sure or continue buttons, onCancel for the cancel button, onDeny for exit
     * buttons.
     */
    public interface PermissionCallback {
        void onConfirm();
        void onDeny();
        void onCancel();
    }
}
