/*
 * Shows a full-screen tip dialog with the given text and returns it to the caller, who closes it
 * later with dismissDialog. Nothing is tracked here.
 */
package com.tormetra.publiccode.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.view.BaseDialog;

public class DialogUtil {

	public static BaseDialog showTipLoadingDialog(Context context, String showText) {
		View dialog_loading_view = LayoutInflater.from(context).inflate(
				R.layout.dialog_back_ad_loading, null);
		LinearLayout dialogLoadingView = (LinearLayout) dialog_loading_view.findViewById(R.id.dialog_loading_view);
		TextView tipTextView = (TextView) dialog_loading_view.findViewById(R.id.tipTextView);
		tipTextView.setText(showText);
		BaseDialog loadingDialog = new BaseDialog(context, R.style.MyDialogStyle);// 创建自定义样式dialog
		// The back key cancels the dialog, but touches outside do not.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(dialogLoadingView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));// 设置布局
		Window window = loadingDialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		// Height is MATCH_PARENT, unlike the loading dialog in AuthDialogUtil, so the window
		// covers the screen, while dim 0 keeps what is behind it visible.
		lp.height = LayoutParams.MATCH_PARENT;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		window.setDimAmount(0);
	    loadingDialog.show();
		return loadingDialog;
	}

	/**
	 * Null dialogs and dialogs already closed are ignored; an exception from dismiss is only
	 * printed.
	 */
	public static void dismissDialog(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
