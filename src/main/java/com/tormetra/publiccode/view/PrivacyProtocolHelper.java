/*
 * Shows a one-time consent dialog that cannot be dismissed by back or an outside touch, and whose
 * detail text carries two clickable spans. Accepting stores a flag in ConfigPrefs, so later calls
 * return false without showing anything. The wording, layout and link search strings are chosen by
 * comparing the app's package name with fixed values. Each span finds the nth occurrence of its
 * link string, and tapping it calls openUserAgreement with the span's type, which builds a page
 * title and URL and starts UserAgreementActivity. The agree and exit buttons dismiss the dialog
 * and notify the optional listener.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.UserAgreementActivity;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.ConfigPrefs;

/**
 * @Description: 隐私权限弹框
 */
public class PrivacyProtocolHelper {

    /**
     * Always links the first occurrence of linkText (whichNum 1).
     */
    public static void addPrivacyLink(Context context, SpannableString contentSpan, String agreement, String linkText, final int type, PrivacyProtocolListener listener) {
        addClickableLink(context, contentSpan, agreement, linkText, type, listener,1);
    }

    public static void addClickableLink(Context context, SpannableString contentSpan, String agreement, String linkText, int type, PrivacyProtocolListener listener, int whichNum) {
        // The agreement argument must be the same text wrapped by contentSpan, otherwise the index
        // k will not line up with the spannable. Both spans cover the range from k to k +
        // linkText.length().
        int k = DeviceUtils.findNthMatchIndex(agreement, linkText, whichNum);
        String packageName = context.getPackageName();
        contentSpan.setSpan(new StyleSpan(Typeface.NORMAL), k, k+linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only this ClickableSpan reacts to taps, and it always opens the agreement page in day
        // mode (isNightMode false).
        contentSpan.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                openUserAgreement(context, type, false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                if(packageName.equals("com.my.browserplus")){
                    ds.setColor(Color.parseColor("#2C89F2"));
                } else if(packageName.equals("com.jx.safebrowser")){
                    ds.setColor(Color.parseColor("#05B910"));
                } else if(packageName.equals("com.solsatra.uabrowser")){
                    ds.setColor(Color.parseColor("#15436D"));
                } else {
                    ds.setColor(Color.parseColor("#5B6989"));
                }
            }
        },k, k+linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 显示隐私协议弹框，已同意过则不显示并返回false
     */
    public static boolean showPrivacyDialog(Context context, PrivacyProtocolListener listener) {
        // The flag is true once the user has agreed, so the dialog is shown at most until
        // acceptance.
        if (ConfigPrefs.isPrivateStartCounts(context)) {
            return false;
        } else {
            String appName = DeviceUtils.getAppName(context);
            String packageName = context.getPackageName();
            // Turning off both cancel paths leaves the two buttons as the only way to close the
            // dialog. show() runs before the content is set, and the window is then stretched to
            // match its parent.
            final BaseDialog dialog = new BaseDialog(context, R.style.MyDialogStyle);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);

            // The default detail string is resolved first; the package-specific branches replace
            // it with their own string resource.
            String privacyProtocolDetail = context.getString(R.string.privacy_protocol_detail,appName);
            SpannableString detailSpan;
            if(packageName.equals("com.my.browserplus")){
                privacyProtocolDetail = context.getString(R.string.privacy_protocol_detail_myplus,appName);
                detailSpan = new SpannableString(privacyProtocolDetail);
                // The search strings differ between branches to match each text's wording, and
                // some include only one bracket. Type 1 marks the privacy-policy link and type 2
                // the service-agreement link.
                addPrivacyLink(context, detailSpan, privacyProtocolDetail,"隐私政策》",1, listener);
                addPrivacyLink(context, detailSpan,privacyProtocolDetail,"《服务协议",2, listener);
                window.setContentView(R.layout.privacy_protocol_dialog_myplus);
            } else if(packageName.equals("com.jx.safebrowser")){
                privacyProtocolDetail = context.getString(R.string.privacy_protocol_detail_safe,appName);
                detailSpan = new SpannableString(privacyProtocolDetail);
                addPrivacyLink(context, detailSpan, privacyProtocolDetail,"《隐私政策》",1, listener);
                addPrivacyLink(context, detailSpan,privacyProtocolDetail,"《服务协议》",2, listener);
                window.setContentView(R.layout.privacy_protocol_dialog_safe);
            } else if(packageName.equals("com.solsatra.uabrowser")){
                privacyProtocolDetail = context.getString(R.string.privacy_protocol_detail_ua,appName);
                detailSpan = new SpannableString(privacyProtocolDetail);
                addPrivacyLink(context, detailSpan, privacyProtocolDetail,"《隐私政策》",1, listener);
                addPrivacyLink(context, detailSpan,privacyProtocolDetail,"《服务协议》",2, listener);
                window.setContentView(R.layout.privacy_protocol_dialog_ua);
            } else if(packageName.equals("com.jx.privatebrowser")){
                privacyProtocolDetail = context.getString(R.string.privacy_protocol_detail_private,appName);
                detailSpan = new SpannableString(privacyProtocolDetail);
                addPrivacyLink(context, detailSpan, privacyProtocolDetail,"隐私政策》",1, listener);
                addPrivacyLink(context, detailSpan, privacyProtocolDetail,"《服务协议",2, listener);
                window.setContentView(R.layout.privacy_protocol_dialog);
            } else {
                window.setContentView(R.layout.privacy_protocol_dialog);
                detailSpan = new SpannableString(privacyProtocolDetail);
                addPrivacyLink(context, detailSpan, privacyProtocolDetail,"隐私政策》",1, listener);
                addPrivacyLink(context, detailSpan, privacyProtocolDetail,"《服务协议",2, listener);
            }

            // The buttons are looked up after setContentView has run in whichever branch was
            // taken. Agreeing stores the flag before dismissing, so any later call returns false.
            window.findViewById(R.id.privacy_protocol_dialog_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfigPrefs.setPrivateStartCounts(context, true);
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onAgree();
                    }
                }
            });
            // Refusing stores nothing, so the dialog appears again on the next call.
            window.findViewById(R.id.privacy_protocol_dialog_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onRefuse();
                    }
                }
            });
            TextView detail = window.findViewById(R.id.privacy_protocol_dialog_detail);
            detail.setText(detailSpan);
            // LinkMovementMethod is needed for the ClickableSpans to receive taps; the transparent
            // highlight hides the tap highlight behind the link.
            detail.setMovementMethod(LinkMovementMethod.getInstance());
            detail.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            return true;
        }
    }

    /**
     * Type 1 opens the privacy policy and any other value opens the service agreement. The page
     * name is derived from the package name and passed, together with a title, as a two-element
     * array under "AgreementInfo".
     */
    public static void openUserAgreement(Context context, int type, Boolean isNightMode) {
        String[] agreementInfo;
        if(type == 1){ // 隐私政策
            String packageName = context.getPackageName();
            // For one package, when the channel reported by DeviceUtils equals a specific value, a
            // suffix is appended so that a separate privacy page is used.
            if(packageName.equals("com.jx.privatebrowser") && DeviceUtils.getUmengChannel(context).equals("vivo")){
                packageName += "_vivo";
            }
            agreementInfo = new String[] {"隐私政策","http://browser.example/hwz/about/privacy_"+packageName+".html"};
        } else { // 服务协议
            agreementInfo = new String[] {"服务协议","http://browser.example/hwz/about/xieyi_"+context.getPackageName()+".html"};
        }
        DeviceUtils.startActivitySafely(context, new Intent(context, UserAgreementActivity.class)
                .putExtra("AgreementInfo", agreementInfo)
                .putExtra("isNight", isNightMode)
        );
    }

    /**
     * Notified after the dialog is dismissed: onAgree when the user accepts and the flag has been
     * saved, onRefuse when the user exits.
     */
    public interface PrivacyProtocolListener {
        void onAgree();
        void onRefuse();
    }
}
