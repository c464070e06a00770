/*
 * Shows a bottom-anchored share sheet for an image file, a web page or a link, and sends the
 * chosen item through the Umeng ShareAction API or the system chooser. Each show method fills the
 * same dialog_share layout at full width and 212dp tall. It wires the close, WEIXIN_CIRCLE, WEIXIN
 * and more buttons, and lays a color overlay on the sheet when the browser_model preference is
 * night. The three show methods share one static dialog and the dialogShowing flag, so only one
 * sheet is up at a time. Button handlers reset that state before calling the matching share
 * method, whose listener reports the outcome with toasts.
 */
package com.solsatra.qpbrowser.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.download.FileUris;
import com.ld.app.yiliubagame.PlayActivity;
import com.tormetra.publiccode.util.DeviceUtils;
import com.qq.e.R;
import com.solsatra.qpbrowser.callback.RefreshListener;
import com.solsatra.qpbrowser.utils.BrowserCallbacks;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

/**
 * 分享
 *
 */
public class ShareDialogs {
	/**
	 * Holds the thumbnail built by the latest share call; each share method assigns it before
	 * building its ShareAction, so no earlier value is ever sent.
	 */
	private static UMImage thumbImage;
	/**
	 * The sheet opened by whichever show method ran last; it is nulled by that sheet's button
	 * handlers or by isDialogActive.
	 */
	private static AlertDialog dialog;
	/**
	 * Set when a dialog opens; cleared by a button handler, or when the dialog's activity has gone.
	 * While true, further show calls return without doing anything.
	 */
	private static boolean dialogShowing;

	/**
	 * Reports whether a sheet is still up, first clearing a stale one: if the owner activity is
	 * finishing or destroyed, the dialog is dismissed and both fields reset so the next show call
	 * can proceed. The sheets are not cancelable, so without this check a sheet whose activity
	 * died would leave dialogShowing true, and every later show call would return early.
	 */
	private static boolean isDialogActive() {
		if (dialogShowing && dialog != null) {
			Activity owner = dialog.getOwnerActivity();
			if (owner != null && (owner.isFinishing() || owner.isDestroyed())) {
				// Any exception from dismiss is swallowed so the two fields below are still reset.
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				dialog = null;
				dialogShowing = false;
			}
		}
		return dialogShowing;
	}

	/**
	 * 图片分享
	 *
	 * @param activity 用于分享的 Activity
	 * @param shareMedia 要分享到的平台
	 * @param imagePath 图片文件路径
	 */
	public static void shareImageFile(final Context activity,SHARE_MEDIA shareMedia, String imagePath) {
		// Success shows a toast and asks the registered RefreshListener, if there is one, to
		// refresh; cancel shows a toast; errors are silent.
		UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
			}

			@Override
			public void onResult(SHARE_MEDIA share_media) {
				Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
				RefreshListener refreshListener = BrowserCallbacks.getInstance().getRefreshListener();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {

			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {
				Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();
			}
		};

		try{
			// A missing file falls back to the bundled logo100 drawable, so the share still goes
			// out with a placeholder image.
			File file = new File(imagePath);
			if(!file.exists()){
				thumbImage = new UMImage(activity, R.drawable.logo100);
			}else{
				thumbImage = new UMImage(activity, file);
			}
			// The Context is cast to Activity for ShareAction; any exception in this block,
			// including a failed cast, is swallowed with no toast.
			new ShareAction((Activity) activity).withMedia(thumbImage)
					.setCallback(umShareListener).setPlatform(shareMedia).share();
		}catch (Exception e){

		}


	}

	/**
	 * 分享网页Bitmap
	 *
	 * @param shareMedia 要分享到的平台
	 * @param title 链接标题
	 * @param url 链接地址
	 * @param bitmap 缩略图
	 */
	public static void shareWebBitmap(final Context activity,SHARE_MEDIA shareMedia, String title, String url, Bitmap bitmap) {
		// Same outcome handling as in shareImageFile: success shows a toast and triggers the
		// RefreshListener, cancel shows a toast, and errors show nothing.
		UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
			}

			@Override
			public void onResult(SHARE_MEDIA share_media) {
				Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
				RefreshListener refreshListener = BrowserCallbacks.getInstance().getRefreshListener();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {

			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {
				Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();
			}
		};

		// A null or empty title becomes the app name, which also serves as the description below.
		if (title == null || "".equals(title)) {
			title = activity.getString(R.string.app_name);
		}

		// A recycled bitmap can no longer be drawn, so it is handled like a null one and the logo
		// drawable is used instead.
		if (bitmap!= null && !bitmap.isRecycled()) {
			thumbImage = new UMImage(activity, bitmap);
		}else{
			thumbImage = new UMImage(activity, R.drawable.logo100);
		}

		if(url.contains(BrowserUtils.getDomainSuffix())){
			if(url.contains("news.site-a.example")){
				url = url.replaceAll("(?i)http(|s)://news.site-a.example","http://news.site-b.example");
			} else {
				url = url.replaceAll("(?i)site-a.example","site-c.example");
				url = url.replaceAll("(?i)https://","http://");
			}
		}

		//主页分享
		if(title.equals("主页")&&url.equals("")){
			url = "http://a.app.qq.com/o/simple.jsp?pkgname="+activity.getPackageName();
			title = "推荐一款超好用的浏览器！快去下载吧~";
		}

		UMWeb web = new UMWeb(url);
		web.setTitle(title);//标题
		// The title doubles as the description because this path takes no separate message.
		web.setDescription(title);//描述
		web.setThumb(thumbImage);  //缩略图

		new ShareAction((Activity)activity).withMedia(web).setCallback(umShareListener).setPlatform(shareMedia).share();


	}

	/**
	 * 分享网页链接
	 *
	 * @param shareMedia 要分享到的平台
	 * @param title 链接标题
	 * @param msg 链接描述
	 * @param url 链接地址
	 * @param imgUrl 链接图标
	 * @param source 来源
	 */
	private static void shareWebLink(final Context activity,SHARE_MEDIA shareMedia, String title, String msg, String url, String imgUrl,String source) {
		// Success shows a toast and, when source is "play", passes the platform's enum name to
		// PlayActivity; cancel shows a toast.
		UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
			}

			@Override
			public void onResult(SHARE_MEDIA share_media) {
				Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
				//如果是游戏来源，回调点亮
				if ("play".equals(source)){
					PlayActivity.notifyShareSuccess(share_media.name());
				}
			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {
				// Only a message containing "2008" on WEIXIN or WEIXIN_CIRCLE shows the
				// install-client toast; all other errors stay silent.
				if (throwable.getMessage().contains("2008") && (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE)) {
					Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {
				Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();
			}
		};

		// Fallback chain: a null or empty title becomes the app name, then a null or empty msg
		// becomes that title.
		if (title == null || "".equals(title)) {
			title = activity.getString(R.string.app_name);
		}
		if (msg == null || "".equals(msg)){
			msg = title;
		}
		// A non-empty imgUrl is handed to UMImage as the thumbnail source; otherwise the logo
		// drawable is used.
		if (imgUrl != null && !"".equals(imgUrl)) {
			thumbImage = new UMImage(activity, imgUrl);
		} else {
			thumbImage = new UMImage(activity, R.drawable.logo100);
		}

		UMWeb web = new UMWeb(url);
		web.setTitle(title);//标题
		web.setDescription(msg);//描述
		web.setThumb(thumbImage);  //缩略图

		new ShareAction((Activity)activity).withMedia(web).setCallback(umShareListener).setPlatform(shareMedia).share();
	}

	/**
	 * 图片分享弹窗
	 * @param activity 弹窗所在的 Activity
	 * @param filePath 图片文件路径
	 */
	public static void showImageShareDialog(final Activity activity,final String filePath){
		// Returns without a sheet while another is up or when there is no activity; the flag is
		// set right after, before the dialog is built.
		if(activity == null || isDialogActive()){
			return;
		}
		dialogShowing = true;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		// Not cancelable, so back press and outside taps leave it open; only the buttons below, or
		// isDialogActive's cleanup, clear dialogShowing.
		alertBuilder.setCancelable(false);
		dialog = alertBuilder.create();
		dialog.setOwnerActivity(activity);
		// The window is configured after show() so the custom content set below is not replaced by
		// the AlertDialog's own layout, which it installs when first shown.
		dialog.show();
		Window window = dialog.getWindow();
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is the full display width in pixels, and height is a fixed 212dp converted by
		// dpToPx.
		lp.width = (int) (d.getWidth() * 1.0);
		lp.height = BrowserUtils.dpToPx(212);
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.dialog_share);

		window.findViewById(R.id.rlClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler closes the sheet and resets the shared state before doing anything
				// else, so a new sheet can open even if the share that follows fails.
				dialog.cancel();
				dialog = null;
				dialogShowing = false;
			}
		});
		window.findViewById(R.id.rlPengyouquan).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog = null;
				dialogShowing = false;

				shareImageFile(activity, SHARE_MEDIA.WEIXIN_CIRCLE,filePath);
			}
		});
		window.findViewById(R.id.rlWeixin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog = null;
				dialogShowing = false;

				shareImageFile(activity, SHARE_MEDIA.WEIXIN,filePath);
			}
		});
		window.findViewById(R.id.rlMore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog = null;
				dialogShowing = false;

				// 系统分享图片
				try {
					// Unlike shareImageFile, this system-share path does nothing when the file is
					// gone rather than falling back to the logo.
					File file = new File(filePath);
					if(!file.exists()){
						return ;
					}
					// FileUris supplies the Uri handed to the receiving app, and the read-grant
					// flag lets that app open it.
					Uri uri = FileUris.getUri(activity, file);
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.setType("image/*");

					DeviceUtils.startActivitySafely(activity, Intent.createChooser(shareIntent, "请选择您要分享的应用"));
				} catch (Exception e) {
				}
			}
		});

		// In night mode a full-size view in the given color is added as the last child of
		// rl_share, so it draws over the sheet; the preference defaults to day.
		if ("night".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day"))) {
			ViewGroup viewGroup = (ViewGroup) window.findViewById(R.id.rl_share);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			View view = new View(activity);
			view.setBackgroundColor(Color.parseColor("#B3141416"));
			viewGroup.addView(view, layoutParams);
		}
	}

	/**
	 * 网页分享弹窗
	 *
	 * @param activity 弹窗所在的 Activity
	 * @param title 链接标题
	 * @param url 链接地址
	 * @param bitmap 缩略图
	 */
	public static void showWebShareDialog(final Activity activity,String title,String url,final Bitmap bitmap){
		if(activity == null || isDialogActive()){
			return;
		}
		// The rewrite and home-page substitution run here, before the sheet opens, so the buttons
		// share the adjusted values; shareWebBitmap applies the same rules again to what it
		// receives.
		if(url.contains(BrowserUtils.getDomainSuffix())){
			if(url.contains("news.site-a.example")){
				url = url.replaceAll("(?i)http(|s)://news.site-a.example","http://news.site-b.example");
			} else {
				url = url.replaceAll("(?i)site-a.example","site-c.example");
				url = url.replaceAll("(?i)https://","http://");
			}
		}
		//主页分享
		if(title.equals("主页")&&url.equals("")){
			url = "http://a.app.qq.com/o/simple.jsp?pkgname="+activity.getPackageName();
			title = "推荐一款超好用的浏览器！快去下载吧~";
		}
		dialogShowing = true;
		// These copies exist because the anonymous listeners can only capture effectively final
		// locals, and title and url were reassigned above.
		final String finalTitle = title;
		final String finalUrl = url;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		alertBuilder.setCancelable(false);
		dialog = alertBuilder.create();
		dialog.setOwnerActivity(activity);
		dialog.show();
		Window window = dialog.getWindow();
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (d.getWidth() * 1.0);
		lp.height = BrowserUtils.dpToPx(212);
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.dialog_share);

		window.findViewById(R.id.rlClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog = null;
				dialogShowing = false;
			}
		});
		window.findViewById(R.id.rlPengyouquan).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog = null;
				dialogShowing = false;

				shareWebBitmap(activity,SHARE_MEDIA.WEIXIN_CIRCLE, finalTitle, finalUrl,bitmap);
			}
		});
		window.findViewById(R.id.rlWeixin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog = null;
				dialogShowing = false;

				shareWebBitmap(activity, SHARE_MEDIA.WEIXIN, finalTitle, finalUrl,bitmap);
			}
		});
		window.findViewById(R.id.rlMore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog = null;
				dialogShowing = false;

				// 系统分享链接
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, finalTitle
						+ "\n" + finalUrl + "\n来自"
						+ activity.getString(R.string.app_name));

				Intent intent =Intent.createChooser(shareIntent, "请选择您要分享的应用");
				DeviceUtils.startActivitySafely(activity, intent);
			}
		});

		if ("night".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day"))) {
			ViewGroup viewGroup = (ViewGroup) window.findViewById(R.id.rl_share);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			View view = new View(activity);
			view.setBackgroundColor(Color.parseColor("#B3141416"));
			viewGroup.addView(view, layoutParams);
		}
	}

	/**
	 * 链接分享弹窗
	 *
	 * @param activity 弹窗所在的 Activity
	 * @param title 链接标题
	 * @param context 链接描述
	 * @param url 链接地址
	 * @param imgUrl 链接图标
	 * @param source 来源
	 */
	public static void showLinkShareDialog(final Activity activity, final String title, final String context, final String url, final String imgUrl, final String source){
		// The arguments pass through unchanged here; shareWebLink applies the title, description
		// and image fallbacks when a button is pressed.
		if(activity == null || isDialogActive()){
			return;
		}
		dialogShowing = true;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
		alertBuilder.setCancelable(false);
		dialog = alertBuilder.create();
		dialog.setOwnerActivity(activity);
		dialog.show();
		Window window = dialog.getWindow();
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (d.getWidth() * 1.0);
		lp.height = com.solsatra.qpbrowser.utils.BrowserUtils.dpToPx(212);
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.dialog_share);

		window.findViewById(R.id.rlClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog = null;
				dialogShowing = false;
			}
		});
		window.findViewById(R.id.rlPengyouquan).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog = null;
				dialogShowing = false;
				shareWebLink(activity,SHARE_MEDIA.WEIXIN_CIRCLE, title, context, url, imgUrl, source);
			}
		});
		window.findViewById(R.id.rlWeixin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialog = null;
				dialogShowing = false;

				shareWebLink(activity, SHARE_MEDIA.WEIXIN, title, context, url, imgUrl, source);
			}
		});
		// This sheet offers no system share, so the more button is hidden.
		window.findViewById(R.id.rlMore).setVisibility(View.GONE);

		// Same night-mode overlay as the other sheets, added over rl_share when browser_model is
		// night.
		if ("night".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day"))) {
			ViewGroup viewGroup = (ViewGroup) window.findViewById(R.id.rl_share);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			View view = new View(activity);
			view.setBackgroundColor(Color.parseColor("#B3141416"));
			viewGroup.addView(view, layoutParams);
		}
	}

}
