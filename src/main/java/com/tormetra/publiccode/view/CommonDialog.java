/*
 * Builds one of several full-screen notice dialogs, chosen by an integer type. Callers configure
 * the Builder with setType and setMode, then call create(). create() reads those fields once,
 * inflates the matching layout, attaches its button handlers and sizes both the window and the
 * content to the screen. Types 1, 2 and 3 each pick a dedicated layout; any other type keeps the
 * base layout with no handlers attached.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.event.ProgressListener;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.ServiceLocator;

public class CommonDialog extends BaseDialog {

	protected CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private int mode = 0;
		private View view;
		private int type;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 创建对话框
		 */
		public CommonDialog create() {

			final CommonDialog dialog = new CommonDialog(context, R.style.Money_DialogBaseTheme);

			// Default layout for types other than 1, 2 and 3; the branches below replace it, so
			// for those types this inflation is discarded.
			view = View.inflate(context, R.layout.common_basedialog_home, null);

			int screenWidth = DeviceUtils.getScreenWidth(context);
			int screenHeight = DeviceUtils.getScreenHeight(context);

			if (type == 1) {

				view = View.inflate(context, R.layout.dialog_about_cancellation, null);
				final View contentView = view.findViewById(R.id.dialog_about_cancellation_second_ll);
				View konwn = view.findViewById(R.id.dialog_about_cancellation_konwn);
				konwn.setOnClickListener(view -> {
					dialog.dismiss();
				});

				// Forces the second container visible regardless of its visibility in the layout
				// file.
				contentView.setVisibility(View.VISIBLE);

			} else if (type == 2) {
				view = View.inflate(context, R.layout.dialog_about_cannot_login, null);
				TextView mTvCancellation = view.findViewById(R.id.dialog_about_cancellation_tv);
				// Mode matters only here: 2 selects the first deactivated-account message, and any
				// other value, including the default 0, selects the second.
				if (mode == 2) {
					mTvCancellation.setText("此QQ号已注销，无法登录");
				} else {
					mTvCancellation.setText("此微信号已注销，无法登录");
				}
				View closeIv = view.findViewById(R.id.dialog_about_cancellation_close_iv);
				closeIv.setOnClickListener(view -> {
					dialog.dismiss();
				});
			} else if (type == 3) {
				view = View.inflate(context, R.layout.dialog_about_can_login, null);
				view.findViewById(R.id.btn_can_login_sure).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Confirming does not dismiss this dialog; it forwards -1 to whatever
						// secondary callback ServiceLocator holds and does nothing when none is
						// registered.
						ProgressListener listener = ServiceLocator.getInstance().getSecondaryCallback();
						if (listener!=null){
							listener.onProgress(-1);
						}
					}
				});

				view.findViewById(R.id.btn_can_login_cancel).setOnClickListener(view -> {
					dialog.dismiss();

				});

			}


			// 设置窗体属性
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = DeviceUtils.getScreenWidth(context);
			lp.height = DeviceUtils.getScreenHeight(context);
			window.setAttributes(lp);

			// Content gets the same pixel size as the window, measured once when create() ran, so
			// the dialog keeps that size afterwards.
			dialog.setContentView(view, new ViewGroup.LayoutParams(screenWidth, screenHeight));
			return dialog;
		}

		public void setButtonClickListener(View.OnClickListener listener) {
		}

		/**
		 * Read only by create(), so it must be set beforehand; changing it later does not affect a
		 * dialog that was already built.
		 */
		public void setType(int type) {
			this.type = type;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}
	}

}
