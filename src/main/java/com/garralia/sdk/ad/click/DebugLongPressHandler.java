/*
 * Long-press debug panel for ad slots. dispatchTouch feeds events to a GestureDetector only while
 * logging is enabled. onLongPress then needs both AdSlot2 targets set through the chained setters
 * and still reachable, and shows an AlertDialog on the top activity when appDebugInfos is also on.
 * The dialog holds buttons that hand the slots or the activity to DebugHelper listeners, under
 * text built from the primary slot's request. A long press that gets past the target checks clears
 * both targets, so they must be set again first.
 */
package com.garralia.sdk.ad.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garralia.sdk.ad.container.EmptyGestureListener;
import com.garralia.sdk.ad.model.AdSourceRank;
import com.garralia.sdk.activity.ActivityStack;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.debug.DebugHelper;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.view.ad2.AdSlot2;

import java.lang.ref.WeakReference;

public final class DebugLongPressHandler extends EmptyGestureListener {

    /**
     * Only reset to null at the end of onLongPress; nothing in this class reads it.
     */
    AdSourceRank touchTarget;

    /**
     * Built with the application context in the constructor, so it exists before any dispatchTouch
     * call.
     */
    private GestureDetector gestureDetector = null;

    /**
     * Weak references keep this handler from holding the slots alive; once either is collected,
     * long presses do nothing until the setters run again.
     */
    private WeakReference<AdSlot2> primaryTarget;
    private WeakReference<AdSlot2> secondaryTarget;

    public DebugLongPressHandler() {
        gestureDetector = new GestureDetector(SdkManager.getAppContext(), this);
    }

    /**
     * Returns this so both setters can be chained; both must be called before a long press does
     * anything.
     */
    public final DebugLongPressHandler setPrimaryTarget(AdSlot2 adLayout) {
        this.primaryTarget = new WeakReference<>(adLayout);

        return this;
    }

    public final DebugLongPressHandler setSecondaryTarget(AdSlot2 adLayout) {
        this.secondaryTarget = new WeakReference<>(adLayout);

        return this;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        // These early returns leave the references in place, unlike the reset at the end.
        if (primaryTarget == null || secondaryTarget == null) {
            return;
        }
        AdSlot2 primary = primaryTarget.get();
        AdSlot2 secondary = secondaryTarget.get();
        if (primary == null || secondary == null) {
            return;
        }

        // Both flags are needed; with either off the dialog is skipped, but the targets are still
        // cleared below.
        if (SdkConfig.getInstance().logEnabled && SdkConfig.getInstance().appDebugInfos) {
            Logger.debug("DebugDialog", "*******************try show enter");
            // A dialog needs an Activity window, so the top activity is used instead of the
            // application context; without one it only logs.
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            if (topActivity == null) {
                Logger.debug("DebugDialog", "*******************try show fail , topActivity not found");
            } else {
                // The ScrollView wraps the whole column so the text and the buttons scroll
                // together when they exceed the dialog height.
                ScrollView scrollView = new ScrollView(topActivity);
                scrollView.setVerticalScrollBarEnabled(true);
                LinearLayout dialogContent = new LinearLayout(topActivity);
                dialogContent.setOrientation(LinearLayout.VERTICAL);
                dialogContent.setBackgroundColor(Color.WHITE);
                TextView textView = new TextView(topActivity);
                textView.setPadding(15, 5, 5, 15);
                textView.setTextColor(Color.BLACK);
                dialogContent.addView(textView);

                // Each button gets a fixed label and a DebugHelper listener. Most receive the
                // primary slot and the activity, LK_ADVWMGR and LK_ADACT_SCK get only the
                // activity, and LK_AD_LST_VW gets the secondary slot. Labels do not always match
                // the listener: CM uses LK_CLKD_CM and LK_ADSTE uses LK_ADVW_IK.
                Button lk_ADCLK_IK_SCK = new Button(topActivity);
                lk_ADCLK_IK_SCK.setText("LK_ADCLK_IK_SCK");
                lk_ADCLK_IK_SCK.setAllCaps(false);
                lk_ADCLK_IK_SCK.setOnClickListener(new DebugHelper.LK_ADCLK_IK_SCK(primary, topActivity));
                dialogContent.addView(lk_ADCLK_IK_SCK);

                Button lk_ADREQ_IK_SCK = new Button(topActivity);
                lk_ADREQ_IK_SCK.setText("LK_ADREQ_IK_SCK");
                lk_ADREQ_IK_SCK.setAllCaps(false);
                lk_ADREQ_IK_SCK.setOnClickListener(new DebugHelper.LK_ADREQ_IK_SCK(primary, topActivity));
                dialogContent.addView(lk_ADREQ_IK_SCK);

                Button lk_ADREQ = new Button(topActivity);
                lk_ADREQ.setText("LK_ADREQ");
                lk_ADREQ.setAllCaps(false);
                lk_ADREQ.setOnClickListener(new DebugHelper.LK_ADREQ(primary, topActivity));
                dialogContent.addView(lk_ADREQ);

                Button lk_ADRES = new Button(topActivity);
                lk_ADRES.setText("LK_ADRES");
                lk_ADRES.setAllCaps(false);
                lk_ADRES.setOnClickListener(new DebugHelper.LK_ADRES(primary, topActivity));
                dialogContent.addView(lk_ADRES);

                Button cm = new Button(topActivity);
                cm.setText("CM");
                cm.setAllCaps(false);
                cm.setOnClickListener(new DebugHelper.LK_CLKD_CM(primary, topActivity));
                dialogContent.addView(cm);

                if (primary != null) {
                    Button lk_ADSTE = new Button(topActivity);
                    lk_ADSTE.setText("LK_ADSTE");
                    lk_ADSTE.setAllCaps(false);
                    lk_ADSTE.setOnClickListener(new DebugHelper.LK_ADVW_IK(primary, topActivity));
                    dialogContent.addView(lk_ADSTE);

                    Button lk_ADVW = new Button(topActivity);
                    lk_ADVW.setText("LK_ADVW");
                    lk_ADVW.setAllCaps(false);
                    lk_ADVW.setOnClickListener(new DebugHelper.LK_ADVW_DUMP(primary, topActivity));
                    dialogContent.addView(lk_ADVW);
                }

                Button lk_ADVWMGR = new Button(topActivity);
                lk_ADVWMGR.setText("LK_ADVWMGR");
                lk_ADVWMGR.setAllCaps(false);
                lk_ADVWMGR.setOnClickListener(new DebugHelper.LK_ADVWMGR(topActivity));
                dialogContent.addView(lk_ADVWMGR);


                if (secondary != null) {
                    Button lk_AD_LST_VW = new Button(topActivity);
                    lk_AD_LST_VW.setText("LK_AD_LST_VW");
                    lk_AD_LST_VW.setAllCaps(false);
                    lk_AD_LST_VW.setOnClickListener(new DebugHelper.LK_ADVW_LST_VW(secondary, topActivity));
                    dialogContent.addView(lk_AD_LST_VW);
                }

                Button LK_ADACT_SCK = new Button(topActivity);
                LK_ADACT_SCK.setText("LK_ADACT_SCK");
                LK_ADACT_SCK.setAllCaps(false);
                LK_ADACT_SCK.setOnClickListener(new DebugHelper.LK_ACTVSTK_LSR(topActivity));
                dialogContent.addView(LK_ADACT_SCK);

                StringBuffer sb = new StringBuffer();
                sb.append(DebugHelper.buildResponseInfo(primary.getRequest()));

                scrollView.addView(dialogContent);
                textView.setText(sb.toString());

                Dialog dialog = new AlertDialog.Builder(topActivity)
                        .setTitle("ADINFOS")
                        .setView(scrollView)
                        .create();
                dialog.show();
            }
        }

        // Dropping both references makes each pair of setter calls good for one long press that
        // reaches this point.
        touchTarget = null;
        if (primaryTarget != null) {
            primaryTarget.clear();
            primaryTarget = null;
        }
        if (secondaryTarget != null) {
            secondaryTarget.clear();
            secondaryTarget = null;
        }
    }

    /**
     * With logging off the && short-circuits, so the cast is never evaluated and false is
     * returned. Otherwise evObj must be a MotionEvent or the cast throws, and the detector's
     * result is returned.
     */
    public final boolean dispatchTouch(Object evObj) {
        return SdkConfig.getInstance().logEnabled && gestureDetector.onTouchEvent((MotionEvent) evObj);
    }

}
