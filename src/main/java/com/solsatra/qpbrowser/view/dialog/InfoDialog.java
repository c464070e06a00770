/*
 * Shows a notice dialog from dialog_info whose single submit button only dismisses it. show skips
 * the call when the dialog is already visible or its Activity is finishing.
 */
package com.solsatra.qpbrowser.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import org.adblockplus.libadblockplus.R;

/**
 * 提示弹出框
 **/
public class InfoDialog extends Dialog {

    private final Context context;

    public InfoDialog(Context context) {

        super(context, R.style.Money_DialogBaseTheme1);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_info);

        Button submitBtn = findViewById(R.id.dialog_info_submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        try {
            // The Activity cast runs inside the try, so a non-Activity context ends in a printed
            // exception and no dialog.
            if (!isShowing() && context != null && !((Activity) context).isFinishing()) {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
