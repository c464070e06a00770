/*
 * Bottom-docked menu dialog for the browser. It wires each menu entry to one shared
 * MenuClickListener and mirrors global state (night mode, fullscreen, no-trace browsing, image
 * mode, user-agent status, login) into icon and text choices. That state lives in static fields of
 * BrowserApplication and in preferences reached through PreferenceStore, ConfigPrefs and the
 * default SharedPreferences, so the dialog re-reads it in show() rather than keeping its own copy.
 * Clicks act through the two controllers given to the constructor, start other activities, or open
 * a second share sheet, and the listener then dismisses the menu unless a case returns early. The
 * constructor builds the window and views and runs a first refresh; show() repeats the refresh
 * chain once the window is visible.
 */
package com.solsatra.qpbrowser.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.PromptDialog;
import com.solsatra.qpbrowser.BookmarkHistoryActivity;
import com.solsatra.qpbrowser.BrowserActivity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.DownloadManagerActivity;
import com.solsatra.qpbrowser.FeedbackActivity;
import com.solsatra.qpbrowser.FloatWindowManager;
import com.solsatra.qpbrowser.PhotoActivity;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.SettingActivity;
import com.solsatra.qpbrowser.UploadAdActivity;
import com.solsatra.qpbrowser.UserCentreActivity;
import com.solsatra.qpbrowser.core.controller.BrowserController;
import com.solsatra.qpbrowser.core.controller.BrowserController3;
import com.solsatra.qpbrowser.share.ShareDialogs;
import com.solsatra.qpbrowser.utils.BrowserCallbacks;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.BottomBar;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserMenuDialog extends Dialog {

	/**
	 * The context this dialog was built with; the handler and helpers use it.
	 */
	private Context appContext;

	/**
	 * Static so updateVipBadge can reach it without an instance. It holds the badge of the most
	 * recently shown dialog while that dialog is showing, and is null otherwise.
	 */
	private static ImageView vipBadge;

	/**
	 * Share sheet built by showShareDialog; the share-button cases in MenuClickListener cancel it,
	 * so they depend on showShareDialog having run first.
	 */
	private AlertDialog shareDialog;

	/**
	 * One listener serves every menu entry and the share sheet buttons, dispatching on view id.
	 */
	private MenuClickListener clickListener;

	/**
	 * Supplies the current tab for the share, feedback, settings, content and fullscreen cases,
	 * plus closeAll and setDesktop.
	 */
	private BrowserController3 pageController;

	/**
	 * Drives fullscreen, history, tabs, search and title updates, and its activity field is used
	 * to start activities for a result.
	 */
	private BrowserController browserController;

	/**
	 * Filled from the current tab only when a share button is clicked; the plain-text share may
	 * rewrite it before sending.
	 */
	private String shareUrl;
	private String shareTitle;

	private ImageView settingsButton, uaIcon, avatarIcon, adIcon, modeIcon;

	private ImageView fullscreenIcon, noImageIcon, uploadIcon, shareIcon;

	private ImageView tabIcon, historyIcon, noCacheIcon, settingsIcon, cameraIcon;

	private ImageView contentIcon, nightIcon, qrIcon, updateBadge;

	private ImageView feedbackBadge;

	/**
	 * Root of the menu layout; touches that no child consumes reach its touch listener, which
	 * dismisses the menu.
	 */
	private View contentView, historyItem, downloadItem, refreshItem;

	private TextView loginText, menuText, titleView, forwardText;

	/**
	 * panelLayout's background follows the theme in refreshTheme; topLayout and bottomLayout take
	 * the background passed to applyBackground.
	 */
	private LinearLayout panelLayout, topLayout, bottomLayout;

	/**
	 * Default SharedPreferences, assigned by updateNoCacheState (already in the constructor path)
	 * and again by loadPreferences, so it is set before any click handler writes to it.
	 */
	private SharedPreferences prefs;

	/**
	 * Static flag loaded from the "noCacheOpen" preference by updateNoCacheState; the no-cache
	 * entry flips it and writes it back.
	 */
	public static boolean noCacheOpen;

	/**
	 * Holds "day" or "night" from the "browser_model" preference, default "day". It is null until
	 * loadPreferences runs; show() calls that, so it is set before the menu can be clicked.
	 */
	private String browserModel;

	// 缓存背景
	private TypedValue backgroundValue;

	/**
	 * True only when a login type is stored and an avatar URL was handed to Glide; applyBackground
	 * checks it so it does not overwrite that avatar with the default drawable.
	 */
	private boolean loggedIn;
	/**
	 * Entry views that applyBackground gives the shared background resource; filled once in
	 * initViews.
	 */
	private List<View> clickableViews = new ArrayList<View>();
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread running the
	 * constructor.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 100 is handled, and its obj must be a String or the cast throws.
			if (msg.what == 100) {
				String url = (String) msg.obj;
				// The string "2" is treated as failure: a toast is shown and no activity starts.
				if ("2".equals(url)) {
					Toast.makeText(appContext, "上传失败，请稍候再试", Toast.LENGTH_SHORT).show();
					return;
				}
				// Any other string goes to UploadAdActivity as the "curl" extra.
				Intent intent = new Intent(appContext, UploadAdActivity.class);
				intent.putExtra("curl", url);
				DeviceUtils.startActivitySafely(appContext, intent);
			}
		}
	};
	/**
	 * Image-mode chooser, rebuilt on each click of the image entry while the mode is off and
	 * dismissed from its own listener.
	 */
	private PromptDialog mImgPrompt;

	/**
	 * Order matters: the no-title feature must be requested before setContentView, initWindow
	 * positions the window, and initViews then finds views and runs the first refresh, which
	 * already calls into browserController.
	 */
	public BrowserMenuDialog(Context context, BrowserController3 pageController, BrowserController browserController) {
		super(context, R.style.myLightDialog);
		this.appContext = context;
		this.pageController = pageController;
		this.browserController = browserController;
		// Android requires window features to be requested before content is set; calling it after
		// setContentView throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_dialog);
		initWindow();
		initViews();
	}

	private void initViews() {
		clickListener = new MenuClickListener();
		contentView = findViewById(R.id.browser_menu_content_view);
		contentView.findViewById(R.id.menu_layout_id);
		contentView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true on ACTION_DOWN consumes the gesture, so the dialog closes
						// on the first touch outside the entries.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							dismiss();// 直接消失
							return true;
						}
						return false;
					}
				});
		uaIcon = (ImageView) findViewById(R.id.menu_ua_icon);
		panelLayout = (LinearLayout) contentView.findViewById(R.id.menu_panel_layout);
		bottomLayout = (LinearLayout) contentView.findViewById(R.id.menu_bottom_panel);
		topLayout = (LinearLayout) contentView.findViewById(R.id.title_bar_panel);

		modeIcon = (ImageView) contentView.findViewById(R.id.menu_mode_imageview);
		fullscreenIcon = (ImageView) contentView.findViewById(R.id.menu_fullscreen_imageview);
		noCacheIcon = (ImageView) contentView.findViewById(R.id.menu_nocache_imageview);
		noImageIcon = (ImageView) contentView.findViewById(R.id.menu_noimage_icon);

		loginText = (TextView) findViewById(R.id.menu_login_text);
		loginText.setOnClickListener(clickListener);
		titleView = (TextView) findViewById(R.id.title_bar_title);

		// Each entry gets the shared listener and joins clickableViews so applyBackground can
		// restyle it.
		View menu_ua_layout = contentView.findViewById(R.id.menu_ua_layout);
		menu_ua_layout.setOnClickListener(clickListener);
		clickableViews.add(menu_ua_layout);

		View menu_nightmode_layout = contentView.findViewById(R.id.menu_nightmode_layout);
		menu_nightmode_layout.setOnClickListener(clickListener);
		clickableViews.add(menu_nightmode_layout);

		View menu_bookmark_layout = contentView.findViewById(R.id.menu_bookmark_layout);
		menu_bookmark_layout.setOnClickListener(clickListener);
		clickableViews.add(menu_bookmark_layout);

		View menu_help_layout = contentView.findViewById(R.id.menu_help_layout);
		menu_help_layout.setOnClickListener(clickListener);
		clickableViews.add(menu_help_layout);

		// The avatar and content icons get the listener but are not in clickableViews, so
		// applyBackground swaps their images rather than their backgrounds.
		avatarIcon = (ImageView) contentView.findViewById(R.id.menu_head_image);
        avatarIcon.setOnClickListener(clickListener);
        contentIcon = (ImageView) contentView.findViewById(R.id.menu_content_img);
        contentIcon.setOnClickListener(clickListener);

        // Its visibility follows BrowserApplication.refreshPending; the help entry clears both.
        feedbackBadge = (ImageView) contentView.findViewById(R.id.feedback_badge);

		downloadItem = contentView.findViewById(R.id.menu_download_layout);
		downloadItem.setOnClickListener(clickListener);
		clickableViews.add(downloadItem);

		View layout_photo = contentView.findViewById(R.id.menu_photo_layout);
		layout_photo.setOnClickListener(clickListener);
		clickableViews.add(layout_photo);

		View down_load_id = contentView.findViewById(R.id.menu_downloads_layout);
		down_load_id.setOnClickListener(clickListener);
		clickableViews.add(down_load_id);

		settingsButton = (ImageView) contentView.findViewById(R.id.action_settings);
		settingsButton.setOnClickListener(clickListener);
		clickableViews.add(settingsButton);

		uploadIcon = (ImageView) contentView.findViewById(R.id.upload_icon);
		uploadIcon.setOnClickListener(clickListener);
		clickableViews.add(uploadIcon);

		View menu_nocache_layout = contentView.findViewById(R.id.menu_nocache_layout);
		menu_nocache_layout.setOnClickListener(clickListener);
		clickableViews.add(menu_nocache_layout);

		View menu_fullscreen_layout = contentView.findViewById(R.id.menu_fullscreen_layout);
		menu_fullscreen_layout.setOnClickListener(clickListener);
		clickableViews.add(menu_fullscreen_layout);

		View menu_noimage_layout = contentView.findViewById(R.id.menu_noimage_layout);
		menu_noimage_layout.setOnClickListener(clickListener);
		clickableViews.add(menu_noimage_layout);

		View menu_desktop_layout = contentView.findViewById(R.id.menu_desktop_layout);
		menu_desktop_layout.setOnClickListener(clickListener);
		clickableViews.add(menu_desktop_layout);

		tabIcon = (ImageView) contentView
				.findViewById(R.id.tab_imageview);
		menuText = (TextView) contentView
				.findViewById(R.id.menu_text);
		historyItem = contentView.findViewById(R.id.menu_history_layout);
		historyItem.setOnClickListener(clickListener);
		clickableViews.add(historyItem);

		refreshItem = contentView.findViewById(R.id.menu_desktop_layout);
		refreshItem.setOnClickListener(clickListener);
		clickableViews.add(refreshItem);

		historyIcon = (ImageView) contentView
				.findViewById(R.id.menu_history_imageview);
		forwardText = (TextView) contentView
				.findViewById(R.id.menu_forward_text);

		adIcon = (ImageView) contentView.findViewById(R.id.menu_ad_icon);

		updateBadge = (ImageView) contentView.findViewById(R.id.menu_update_icon);

		// A non-zero login type counts as logged in. updateLoginState at the end of initViews
		// repeats this check and also handles type 0.
		int useLoginType = PreferenceStore.getUserLoginType(getContext());
		if (useLoginType != 0) {
			loginText.setText("");
			String strIcon =  PreferenceStore.getUserIcon(getContext());
			if (strIcon != null && !strIcon.isEmpty()) {
                Glide.with(appContext).load(strIcon).into(avatarIcon);
				loggedIn = true;
			} else {
				if (BrowserApplication.isNightMode) {
					avatarIcon.setImageResource(R.drawable.menu_7);
				} else {
					avatarIcon.setImageResource(R.drawable.menu_6);
				}
				loggedIn = false;
			}
		}
		// These icons must be found before refreshTheme, which sets each of them.
		cameraIcon = (ImageView) contentView.findViewById(R.id.menu_camera_iv);
		settingsIcon = (ImageView) contentView.findViewById(R.id.menu_settings_iv);
		shareIcon = (ImageView) contentView.findViewById(R.id.menu_share_iv);
		qrIcon = (ImageView) contentView.findViewById(R.id.menu_qr_iv);
		nightIcon = (ImageView) contentView.findViewById(R.id.menu_night_iv);

		// refreshTheme needs every view found above. It also calls updateAdVisibility, which
		// reaches browserController.showSearch, and switchUserAgent(false), which only changes
		// uaIcon.
		refreshTheme();
		updateNoCacheState();

		// Runs after refreshTheme because refreshTheme resets avatarIcon to the default drawable;
		// this restores a stored avatar.
		updateLoginState();
	}

	/**
	 * Docks the dialog at the bottom, full width and content height, with 14dp of bottom padding
	 * on the decor view converted to pixels by dpToPx.
	 */
	private void initWindow() {
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, BrowserUtils.dpToPx(14));
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setWindowAnimations(R.style.mystyle);     //添加动画
	}

	/**
	 * Reached from the fullscreen entry when a float window exists, fullscreen mode is on, or the
	 * page is the home page. The icon is reset first, then the controller and stored state are
	 * unwound.
	 */
	private void exitFullScreen() {
		if (BrowserApplication.isNightMode) {
			fullscreenIcon.setImageResource(R.drawable.menu_f_2);
		} else {
			fullscreenIcon.setImageResource(R.drawable.menu_f);
		}
		// Undoes enterFullScreen: float window removed, fullscreen mode off. It also clears
		// isFullscreenSuspended and goes back.
		browserController.setLoading(true);
		FloatWindowManager.removeFloatWindow(browserController.activity);
		BrowserApplication.isFullscreenActive = false;
		browserController.refreshMenu();
		browserController.goBack();
		BrowserApplication.isFullscreenSuspended = false;
		Toast.makeText(appContext, "全屏模式已关闭",Toast.LENGTH_SHORT).show();
		PreferenceStore.setFullscreen(appContext,false);
		PreferenceStore.setFullX(appContext,-1);//归零
		PreferenceStore.setFullY(appContext,-1);//归零
	}

	/**
	 * Called only when the page is not the home page, no float window exists and fullscreen mode
	 * is off; the next click then sees the float window and calls exitFullScreen.
	 */
	private void enterFullScreen() {
		// Sets fullscreen mode and stores fullscreen; exitFullScreen reverses both.
		browserController.setLoading(false);
		FloatWindowManager.createFloatWindow(browserController.activity);
		browserController.showHistory();
		BrowserApplication.isFullscreenActive = true;
		if (BrowserApplication.isNightMode) {
			fullscreenIcon.setImageResource(R.drawable.menu_f_3);
		} else {
			fullscreenIcon.setImageResource(R.drawable.menu_f_1);
		}
		Toast.makeText(appContext, "全屏模式已开启",Toast.LENGTH_SHORT).show();
		PreferenceStore.setFullscreen(appContext,true);
	}

	/**
	 * Stored "-1" means image mode is off. This uses the same drawable mapping as refreshTheme's
	 * image branch; only the test is written inverted there.
	 */
	private void updateImageModeIcon() {
		boolean state = "-1".equals(ConfigPrefs.getImageShowType(appContext));
		if (BrowserApplication.isNightMode) {
			if (state) {
				noImageIcon.setImageResource(R.drawable.menu_image_3);
			} else {
				noImageIcon.setImageResource(R.drawable.menu_image_4);
			}
		} else {
			if (state) {
				noImageIcon.setImageResource(R.drawable.menu_image_1);
			} else {
				noImageIcon.setImageResource(R.drawable.menu_image_2);
			}
		}
	}

	/** 切换UA */
	private void switchUserAgent(boolean isToast) {
		// With isToast false only the icon is refreshed from the stored UA status. With true, the
		// change is also applied to the current tab, a toast is shown and an event is logged.
		// Status 1 is mobile and any other value desktop. Any exception, including a missing tab
		// or URL, is caught and printed, which leaves the later steps undone.
		try{
			if (PreferenceStore.getUaStatus(appContext) == 1) {//手机版
				uaIcon.setImageResource(BrowserApplication.isNightMode ? R.drawable.img_ua_mobile_night : R.drawable.img_ua_mobile_normal);
				if (isToast) {
					Toast.makeText(appContext, "UA已切换为手机版", Toast.LENGTH_LONG).show();
					// On the home page the tab keeps its user agent and is not reloaded.
					if (!browserController.getCurrentTab().isHomePage()) {
						browserController.getCurrentTab().webView.getSettings().setUserAgentString(DeviceUtils.getMobileUserAgent(appContext));
						browserController.getCurrentTab().reload();
					}
					BrowserUtils.logEvent("click_phone_ua");
				}
			} else {//电脑版
				uaIcon.setImageResource(BrowserApplication.isNightMode ? R.drawable.img_ua_desktop_night : R.drawable.img_ua_desktop_normal);
				if (isToast) {
					Toast.makeText(appContext, "UA已切换为电脑版", Toast.LENGTH_LONG).show();
					if (!browserController.getCurrentTab().isHomePage()) {
						browserController.getCurrentTab().webView.getSettings().setUserAgentString(DeviceUtils.getPcUserAgent(appContext));
						String pcUrl = browserController.getCurrentTab().webView.getUrl();
						// A case-insensitive match on the pan host's /wap/ path sends the page to
						// the /disk/ path instead of reloading. Example: a URL ending in /wap/
						// becomes one ending in /disk/all?path=%2F&vmode=list, because the suffix
						// is appended unless the URL already ends with &vmode=list.
						Pattern pcPatt = Pattern.compile("https://pan.baidu.com/wap/",Pattern.CASE_INSENSITIVE);
						Matcher pcMatch = pcPatt.matcher(pcUrl);
						if(pcMatch.find()){
							pcUrl = pcUrl.replaceAll("(?i)https://pan.baidu.com/wap/","https://pan.baidu.com/disk/");
							if(!pcUrl.toLowerCase().endsWith("&vmode=list")) pcUrl = pcUrl + "all?path=%2F&vmode=list";
							// 转义后放入 JS 字符串
							browserController.getCurrentTab().webView.loadUrl("javascript:location.replace('" + pcUrl.replace("\\", "\\\\").replace("'", "\\'") + "')");
						}else{
							browserController.getCurrentTab().reload();
						}

						// Only URLs starting with http are reported; the URL is UTF-8 encoded so
						// it fits into the query parameter.
						String urlStr = browserController.getCurrentTab().getUrl();
						if(!TextUtils.isEmpty(urlStr)&&urlStr.startsWith("http")){
							String urlEncode = URLEncoder.encode(urlStr,"UTF-8");
							String urlHttp = "https://service.portal.example/service/addurlchangepclog?url="+urlEncode;
							HttpClient.get(appContext, urlHttp, null);
						}

					}
					// The logged event name depends on whether uaIcon currently has an animation
					// attached.
					if (uaIcon.getAnimation() != null) {
						BrowserUtils.logEvent("click_pc_ua_animation");
					}else{
						BrowserUtils.logEvent("click_pc_ua");
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	// 分享到网络,webView截屏后分享
	private void showShareDialog() {
		// The dialog is non-cancelable, so back does not close it; only its buttons do. It is
		// shown before its window is sized and filled, because those window settings are applied
		// to the live window. Width equals the display width and height is 212dp. appContext must
		// be an Activity for the cast below.
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setCancelable(false);
		shareDialog = builder.create();
		if(appContext == null) return;
		shareDialog.show();
		Window w = shareDialog.getWindow();
		Display display = ((Activity) appContext).getWindowManager().getDefaultDisplay();
		LayoutParams lp = w.getAttributes();
		lp.width = (int) (display.getWidth() * 1.0);
		lp.height = BrowserUtils.dpToPx(212);
		w.setAttributes(lp);
		w.setGravity(Gravity.BOTTOM);
		// All four buttons go to the shared listener, which cancels this sheet and then dismisses
		// the menu.
		w.setContentView(R.layout.customdialog);
		w.findViewById(R.id.webSite_url_popup_cancel).setOnClickListener(clickListener);
		w.findViewById(R.id.webSite_url_popup_wechatmonents).setOnClickListener(clickListener);
		w.findViewById(R.id.webSite_url_popup_wechat).setOnClickListener(clickListener);
		w.findViewById(R.id.webSite_url_popup_sinaweibo).setOnClickListener(clickListener);
		// 适配夜间模式
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Reads the stored mode rather than isNightMode. In night mode a cover with alpha 0xB3
		// (179/255, about 70%) darkens the sheet.
		if ("night".equals(pre.getString("browser_model", "day"))) {
			// A full-size overlay view is added into the cover container.
			ViewGroup share_cover = (ViewGroup) w.findViewById(R.id.browser_share_cover);
			FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			View view = new View(appContext);
			view.setBackgroundColor(Color.parseColor("#B3141416"));
			share_cover.addView(view, ps);
		}
	}

	/** 打开用户中心 */
	private void openUserCentre() {
		// The "from" extra 10 and request code 1070 are passed as they are, and the result returns
		// to browserController.activity.
		Intent intent = new Intent(appContext, UserCentreActivity.class);
		intent.putExtra("from", 10);
		browserController.activity.startActivityForResult(intent, 1070);
	}

	/**
	 * Reloads prefs and the static noCacheOpen from preferences, then sets the no-cache,
	 * fullscreen and content icons for the current theme. show() calls updateFullscreenIcon after
	 * this, so that method decides the final fullscreen icon.
	 */
	private void updateNoCacheState() {
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		noCacheOpen = prefs.getBoolean("noCacheOpen", false);
		if (BrowserApplication.isNightMode) {
			if (noCacheOpen) {
				noCacheIcon.setImageResource(R.drawable.menu_s_2);
			} else {
				noCacheIcon.setImageResource(R.drawable.menu_s);
			}
			if (BrowserApplication.isFullscreenActive) {
				fullscreenIcon.setImageResource(R.drawable.menu_fullscreen_on_night);
			} else {
				fullscreenIcon.setImageResource(R.drawable.menu_fullscreen_off);
			}
			contentIcon.setImageResource(R.drawable.browser_content_toggle_night);
		} else {
			contentIcon.setImageResource(R.drawable.browser_content_toggle_click);
			if (noCacheOpen) {
				noCacheIcon.setImageResource(R.drawable.menu_s_1);
			} else {
				noCacheIcon.setImageResource(R.drawable.menu_s_0);
			}
			if (BrowserApplication.isFullscreenActive) {
				fullscreenIcon.setImageResource(R.drawable.menu_fullscreen_on);
			} else {
				fullscreenIcon.setImageResource(R.drawable.menu_fullscreen_off);
			}
		}
	}

	/**
	 * Sets every theme-dependent icon from isNightMode and the mode icon from browserModel, then
	 * refreshes the UA icon. It resets avatarIcon to the default, so updateLoginState must follow
	 * it.
	 */
	private void refreshTheme() {

		// 刷新广告问题图标
		updateAdVisibility();

		// True for any image mode other than "-1", that is, when image mode is on.
		boolean imgState = !"-1".equals(ConfigPrefs.getImageShowType(appContext));

		// A null browserModel, as during construction, leaves modeIcon unchanged.
		if ("night".equals(browserModel)) {
			modeIcon.setImageResource(R.drawable.menu_mode_1);
		} else if ("day".equals(browserModel)) {
			modeIcon.setImageResource(R.drawable.menu_mode_0);
		}
		if (imgState) {
			if (BrowserApplication.isNightMode) {
				noImageIcon.setImageResource(R.drawable.menu_image_4);
			} else {
				noImageIcon.setImageResource(R.drawable.menu_image_2);
			}
		} else {
			if (BrowserApplication.isNightMode) {
				noImageIcon.setImageResource(R.drawable.menu_image_3);
			} else {
				noImageIcon.setImageResource(R.drawable.menu_image_1);
			}
		}
		if (BrowserApplication.isNightMode) {
			cameraIcon.setImageResource(R.drawable.menu_camera_night);
			settingsIcon.setImageResource(R.drawable.menu_settings_night);
			shareIcon.setImageResource(R.drawable.menu_share_night);
			qrIcon.setImageResource(R.drawable.menu_qr_night);
			settingsButton.setImageResource(R.drawable.menu_setting_night);
			nightIcon.setImageResource(R.drawable.menu_night_night);
			uploadIcon.setImageResource(R.drawable.upload_night);
			panelLayout.setBackgroundResource(R.drawable.dock_bar_bg_night);
			loginText.setTextColor(appContext.getResources().getColor(R.color.gray_night_gray));
			avatarIcon.setImageResource(R.drawable.menu_7);
		} else {
			cameraIcon.setImageResource(R.drawable.menu_camera_normal);
			settingsIcon.setImageResource(R.drawable.menu_settings_normal);
			shareIcon.setImageResource(R.drawable.menu_share_normal);
			qrIcon.setImageResource(R.drawable.menu_qr_normal);
			settingsButton.setImageResource(R.drawable.menu_setting_normal);
			nightIcon.setImageResource(R.drawable.menu_night_normal);
			uploadIcon.setImageResource(R.drawable.upload_normal);
			panelLayout.setBackgroundResource(R.drawable.dock_bar_bg);
			loginText.setTextColor(appContext.getResources().getColor(R.color.white));
			avatarIcon.setImageResource(R.drawable.menu_6);
		}
		switchUserAgent(false);
	}

	/**
	 * Static. It does nothing unless a dialog is between onStart and onStop, and shows the badge
	 * only when PreferenceStore.isShowAd is true.
	 */
	public static void updateVipBadge(Context context) {
        if (vipBadge == null) return;
        boolean showAd = PreferenceStore.isShowAd(context);
        vipBadge.setVisibility(showAd?View.VISIBLE:View.GONE);
	}

    /**
     * The "position" extra selects the page to open; the bookmark entry passes 0. appContext must
     * be a BrowserActivity, or the cast throws ClassCastException.
     */
    private void openBookmarks(int mDefaultShowPageFlag) {
        Intent mIntent = new Intent();
        mIntent.putExtra("position", mDefaultShowPageFlag);
        mIntent.setClass(appContext, BookmarkHistoryActivity.class);
        ((BrowserActivity)appContext).startActivityForResult(mIntent, 0);
    }

	/**
	 * Uses browserController.isNavigationVisible to set the forward text, tab icon, download entry
	 * clickability and content icon. When navigation is not visible, the download entry stops
	 * taking clicks and the content icon is hidden. Exceptions are caught and printed.
	 */
	public void updateMenuState() {
		try {
			if (browserController != null) {
				historyItem.setClickable(true);
				if (BrowserApplication.isNightMode) {
					historyIcon.setImageResource(R.drawable.menu_history_night);
				} else {
					historyIcon.setImageResource(R.drawable.menu_history_normal);
				}
				// menuText is gray in both themes and both navigation states.
				menuText.setTextColor(appContext.getResources().getColor(R.color.gray));
				if (!browserController.isNavigationVisible())
				{
					// 前进文字变灰
					if (BrowserApplication.isNightMode) {
						forwardText.setTextColor(Color.parseColor("#353c41"));
					} else {
						forwardText.setTextColor(appContext.getResources()
								.getColor(R.color.gray_dark));
					}
					if (BrowserApplication.isNightMode) {
						tabIcon.setBackgroundResource(R.drawable.tab_night);
					} else {
						tabIcon.setBackgroundResource(R.drawable.tab_normal);
					}
					downloadItem.setClickable(false);

                    contentIcon.setVisibility(View.GONE);
				} else {
					downloadItem.setClickable(true);
					forwardText.setTextColor(appContext.getResources().getColor(R.color.gray));
                    contentIcon.setVisibility(View.VISIBLE);
					if (BrowserApplication.isNightMode) {
						tabIcon.setBackgroundResource(R.drawable.tab_multi_night);
					} else {
						tabIcon.setBackgroundResource(R.drawable.tab_multi_normal);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Also called from refreshTheme during construction. browserController must already be set, as
     * the bottom bar's dots (showSearch) are refreshed unconditionally.
     */
    public synchronized void updateAdVisibility() {
		// adIcon follows PreferenceStore.isShowImgNotice and feedbackBadge follows refreshPending;
		// hideLoginHint and the help entry clear those sources, so later refreshes keep the views
		// hidden.
		if (appContext == null) return;
		if (adIcon != null) {
			adIcon.setVisibility(PreferenceStore.isShowImgNotice(appContext)?View.VISIBLE:View.GONE);
		}
		if (feedbackBadge != null) {
			feedbackBadge.setVisibility(BrowserApplication.refreshPending?View.VISIBLE:View.GONE);
		}
		browserController.showSearch();
	}

    /**
     * Login type 0 shows the login prompt and the default avatar. Otherwise the text is cleared
     * and the avatar is loaded with Glide from the stored icon URL, or set to the default drawable
     * when that URL is null or empty. loggedIn ends true only in the Glide case.
     */
    public void updateLoginState() {
        int useLoginType = PreferenceStore.getUserLoginType(getContext());
        if (useLoginType != 0) {
            String strIcon =  PreferenceStore.getUserIcon(getContext());
            loginText.setText("");
            if (strIcon != null && !strIcon.isEmpty()) {
                Glide.with(appContext).load(strIcon).into(avatarIcon);
                loggedIn = true;
            } else {
                if (BrowserApplication.isNightMode) {
                    avatarIcon.setImageResource(R.drawable.menu_7);
                } else {
                    avatarIcon.setImageResource(R.drawable.menu_6);
                }
                loggedIn = false;
            }
        } else {
            loginText.setText("立即登录");
            if (BrowserApplication.isNightMode) {
                avatarIcon.setImageResource(R.drawable.menu_7);
            } else {
                avatarIcon.setImageResource(R.drawable.menu_6);
            }
            loggedIn = false;
        }
    }

	/**
	 * The update badge is visible only while BrowserUtils.isUpdateAvailable is true.
	 */
	public void updatePromoVisibility() {
		updateBadge.setVisibility(BrowserUtils.isUpdateAvailable(appContext) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The only place browserModel is read from preferences; the theme and menu-state refresh
	 * follow so they see the new value.
	 */
	public void loadPreferences() {
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		browserModel = prefs.getString("browser_model", "day");
		refreshTheme();
		updateMenuState();
	}

	/** 刷新全屏图标 */
	public void updateFullscreenIcon() {
		// isFullscreen is checked first and overrides everything. Otherwise the icon shows whether
		// fullscreen mode is on, in the night or day style. Example: day theme, isFullscreen
		// false, isFullscreenActive true gives menu_f_1, the drawable enterFullScreen sets.
		if (BrowserApplication.isFullscreen) {
			if (BrowserApplication.isNightMode) {
				fullscreenIcon.setImageResource(R.drawable.icon_fullscreen_night);
			} else {
				fullscreenIcon.setImageResource(R.drawable.icon_fullscreen_color_day);
			}
		} else if (BrowserApplication.isNightMode) {
			fullscreenIcon.setImageResource(BrowserApplication.isFullscreenActive ? R.drawable.menu_f_3 : R.drawable.menu_f_night);
		} else {
			fullscreenIcon.setImageResource(BrowserApplication.isFullscreenActive ? R.drawable.menu_f_1 : R.drawable.icon_fullscreen_html5_day);
		}
	}

	/**
	 * Stores bg so show() can reapply it on every later show; resourceId must name a drawable
	 * resource. The avatar is reset only when loggedIn is false, so a loaded avatar survives a
	 * background change.
	 */
	public void applyBackground(TypedValue bg) {
		backgroundValue = bg;
		topLayout.setBackgroundResource(backgroundValue.resourceId);
		bottomLayout.setBackgroundResource(backgroundValue.resourceId);
		for (View v : clickableViews) {
			v.setBackgroundResource(backgroundValue.resourceId);
		}
		if (BrowserApplication.isNightMode) {
			titleView.setBackgroundColor(Color.parseColor("#333333"));
			if (!loggedIn) avatarIcon.setImageResource(R.drawable.menu_7);
			contentIcon.setImageResource(R.drawable.browser_content_toggle_night);
		} else {
			titleView.setBackgroundColor(Color.parseColor("#F5F5F5"));
			if (!loggedIn) avatarIcon.setImageResource(R.drawable.menu_6);
			contentIcon.setImageResource(R.drawable.browser_content_toggle_click);
		}
		updateFullscreenIcon();
	}

	/**
	 * 隐藏提示
	 */
	public void hideLoginHint() {
		// The stored flag is cleared before the view is hidden, so updateAdVisibility keeps adIcon
		// hidden on later refreshes.
		PreferenceStore.setShowImgNotice(appContext, false);
		adIcon.setVisibility(View.GONE);
	}

	/**
	 * Dispatches on view id for both menu entries and share sheet buttons. After the switch,
	 * dismiss() closes the menu; cases that return early (no mounted storage, or isFullscreen set)
	 * leave it open.
	 */
	private class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            // Stays empty when the help entry finds no tab or a home-page tab.
            String url = "";
			switch (v.getId()) {
				case R.id.menu_nightmode_layout:
					// Only "day" and "night" toggle. isNightMode is the night flag the icon code
					// reads everywhere. commit() writes synchronously before the model is applied.
					if ("day".equals(browserModel)) {
						prefs.edit().putString("browser_model", "night").commit();
						browserModel = "night";
						BrowserApplication.isNightMode = true;
					} else if ("night".equals(browserModel)) {
						prefs.edit().putString("browser_model", "day").commit();
						browserModel = "day";
						BrowserApplication.isNightMode = false;
					}
					// showTitle gets the new model, updateNoCacheState redraws the icons with the
					// new isNightMode, and the registered complete listener is notified;
					// getCompleteListener must return a listener or this throws.
					browserController.showTitle(browserModel);
					updateNoCacheState();
					BrowserCallbacks.getInstance().getCompleteListener().onComplete();
					break;
				// The desktop entry reloads the current tab and then calls setDesktop(false).
				case R.id.menu_desktop_layout:
					browserController.getCurrentTab().reload();
					pageController.setDesktop(false);
					break;
				case R.id.menu_ua_layout:
					// Flips the stored status between 1 and 2 before switchUserAgent(true) reads
					// it; any value other than 1 becomes 1. Example: 1 becomes 2, which takes the
					// desktop branch.
					PreferenceStore.setUaStatus(appContext, PreferenceStore.getUaStatus(appContext) == 1 ? 2 : 1);
					switchUserAgent(true);
					break;
				// This entry's click opens the share sheet.
				case R.id.menu_history_layout:
					showShareDialog();
					break;
				case R.id.menu_bookmark_layout:
					openBookmarks(0);
					break;
				// The current URL is passed only for a non-home tab. Opening feedback clears the
				// badge and refreshPending, so updateAdVisibility keeps the badge hidden
				// afterwards.
				case R.id.menu_help_layout:
					if (null != pageController) {
						if (pageController.getCurrentTab() != null
								&& !pageController.getCurrentTab().isHomePage()) {
							url = pageController.getCurrentTab().getUrl();
						}
					}
					Intent intent_feedback = new Intent(appContext, FeedbackActivity.class);
					intent_feedback.putExtra("currentUrl", url);
					feedbackBadge.setVisibility(View.GONE);
					BrowserApplication.refreshPending = false;
					DeviceUtils.startActivitySafely(appContext, intent_feedback);
					break;
				// The download notice is cleared even when storage is missing; without mounted
				// storage a toast shows and return skips dismiss().
				case R.id.menu_downloads_layout:
					BrowserUtils.logUmengEvent(appContext, "点击进入下载界面");
					PreferenceStore.setShowDownloadNotice(getContext(),false);
					if (FileUtils.isExternalStorageMounted()) {
						Intent intent = new Intent();
						intent.setClass(appContext, DownloadManagerActivity.class);
						DeviceUtils.startActivitySafely(appContext, intent);
					} else {
						Toast.makeText(appContext, appContext.getString(R.string.memory_text), Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				// The URL is empty for the home page or a missing tab; the request code 88 result
				// returns to browserController.activity.
				case R.id.action_settings:
					String urlStr = "";
					if (null != pageController) {
						if (pageController.getCurrentTab() != null
								&& !pageController.getCurrentTab().isHomePage()) {
							urlStr = pageController.getCurrentTab().getUrl();
						}
					}
					Intent intent_sitting = new Intent();
					intent_sitting.setClass(browserController.activity, SettingActivity.class);
					intent_sitting.putExtra("currentUrl",urlStr);
					browserController.activity.startActivityForResult(intent_sitting, 88);
					break;
				case R.id.menu_login_text:
					openUserCentre();
					break;
				// Runs script in the current tab that calls the page's toApp.uploadAdInfo with
				// second argument 1 when the page has any "nr_page" element or more than one
				// "Readpage" element, otherwise 0; the user agent and page URL are passed too.
				case R.id.menu_content_img:
					pageController.getCurrentTab().getWebView().loadUrl("javascript:if (document.getElementsByClassName(\"nr_page\").length > 0 || document.getElementsByClassName(\"Readpage\").length > 1) {\n" +
							"            toApp.uploadAdInfo(0, 1, navigator.userAgent, document.URL);\n" +
							"        } else {\n" +
							"            toApp.uploadAdInfo(0, 0, navigator.userAgent, document.URL);\n" +
							"        }");
					break;
				case R.id.upload_icon:
					// As the more-menu's exit entry: with the no-notice setting the dialog, otherwise
					// every page closes.
					if(PreferenceStore.isNoNoticeSetting(appContext)){
						browserController.showDownloads();
					}else{
						pageController.closeAll();
					}
					break;
				// hideLoginHint runs before the storage check, so the notice is cleared even when
				// storage is missing.
				case R.id.menu_photo_layout:
					hideLoginHint();
					if (FileUtils.isExternalStorageMounted()) {
						Intent intent2 = new Intent();
						intent2.setClass(appContext, PhotoActivity.class);
						DeviceUtils.startActivitySafely(appContext, intent2);
					} else {
						Toast.makeText(appContext, appContext.getString(R.string.memory_text), Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				case R.id.menu_head_image:
					openUserCentre();
					break;
				// While isFullscreen is set the click does nothing and the menu stays open.
				// Example: a non-home page with no float window and mode off calls
				// enterFullScreen; a second click sees the float window and calls exitFullScreen.
				// The home page with mode already on also exits.
				case R.id.menu_fullscreen_layout:
					if (BrowserApplication.isFullscreen) return;
					// Home page, no float window and fullscreen mode off: only the flag, icon and
					// stored setting change, and no float window is created.
					if (!FloatWindowManager.isFloatWindowCreated() && !BrowserApplication.isFullscreenActive
							&& pageController.getCurrentTab().isHomePage()) {
						BrowserApplication.isFullscreenActive = true;
						if (BrowserApplication.isNightMode) {
							fullscreenIcon.setImageResource(R.drawable.menu_f_3);
						} else {
							fullscreenIcon.setImageResource(R.drawable.menu_f_1);
						}
						Toast.makeText(appContext, "全屏模式已开启",Toast.LENGTH_SHORT).show();
						PreferenceStore.setFullscreen(appContext,true);
					} else if (FloatWindowManager.isFloatWindowCreated() || BrowserApplication.isFullscreenActive
							|| pageController.getCurrentTab().isHomePage()) {
						exitFullScreen();
					} else {
						enterFullScreen();
					}
					break;
				case R.id.menu_noimage_layout:
					String stringImageMode = ConfigPrefs.getImageShowType(appContext);//-1关闭无图  1智能无图  2无图
					// While image mode is off, a chooser sets "1" or "2"; otherwise a click turns
					// it off directly. The chooser only shows here and the pick comes later, so
					// updateImageModeIcon below still reflects the value before the pick.
					if ("-1".equals(stringImageMode)) {
						PromptDialog.Builder builder =  new PromptDialog.Builder(appContext);
						builder.setType(1);
						builder.setNight(BrowserApplication.isNightMode);
						builder.setClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The two choice ids store "1" or "2" with a toast; every id then
								// reaches mImgPrompt.dismiss().
								switch (v.getId()) {
									case R.id.tv_no_image_canle:
										mImgPrompt.dismiss();
										break;
									case R.id.tv_bottom_image_4g:
										ConfigPrefs.setImageShowType(appContext, "1");
										Toast.makeText(appContext, "已开启智能无图，仅在WiFi下显示图片", Toast.LENGTH_SHORT).show();
										break;
									case R.id.tv_bottom_image_no:
										ConfigPrefs.setImageShowType(appContext, "2");
										Toast.makeText(appContext, "已开启无图模式", Toast.LENGTH_SHORT).show();
										break;
								}
								mImgPrompt.dismiss();
							}
						});
						mImgPrompt = builder.build();
						mImgPrompt.show();
					} else {
						Toast.makeText(appContext, "已关闭无图模式",Toast.LENGTH_SHORT).show();
						ConfigPrefs.setImageShowType(appContext, "-1");
					}
					updateImageModeIcon();
					break;
				case R.id.menu_nocache_layout:
					// Flips the static flag, writes it synchronously and toggles
					// BottomBar.noCacheIndicator, a static view that must already be set.
					// updateNoCacheState then re-reads the flag from preferences, which now match.
					if (noCacheOpen) {
						noCacheOpen = false;
						Toast.makeText(appContext, "无痕浏览已关闭", Toast.LENGTH_LONG).show();
						prefs.edit().putBoolean("noCacheOpen", noCacheOpen).commit();
						BottomBar.noCacheIndicator.setVisibility(View.GONE);
					} else {
						noCacheOpen = true;
						Toast.makeText(appContext, "无痕浏览已开启", Toast.LENGTH_LONG).show();
						prefs.edit().putBoolean("noCacheOpen", noCacheOpen).commit();
						BottomBar.noCacheIndicator.setVisibility(View.VISIBLE);
					}
					updateNoCacheState();
					break;
				// Tabs open only while navigation is visible, the same condition under which
				// updateMenuState leaves this entry clickable.
				case R.id.menu_download_layout:
					if (browserController.isNavigationVisible()) {
						browserController.showTabs();
					}
					break;
				// Closes only the share sheet; the menu is dismissed after the switch.
				case R.id.webSite_url_popup_cancel:
					shareDialog.cancel();
					break;
				default:
					break;
				// A plain-text share through the system chooser. The tab's title and share URL
				// must be non-null, or equals and contains throw. URLs containing
				// BrowserUtils.getDomainSuffix are moved to mirror hosts; for non-news links https
				// also becomes http, so an https link on the portal domain comes out as an http
				// link on the content mirror.
				case R.id.webSite_url_popup_sinaweibo:
					shareDialog.cancel();
					shareTitle = pageController.getCurrentTab().getTitle();
					shareUrl = pageController.getCurrentTab().getShareUrl();
					// On the home-page title with an empty share URL, a fixed recommendation text
					// and an app-store link built from the package name replace both.
					if(shareTitle.equals("主页") && shareUrl.equals("")){
						shareTitle = "推荐一款超好用的浏览器！快去下载吧~";
						shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname="+appContext.getPackageName();
					}
					if(shareUrl.contains(BrowserUtils.getDomainSuffix())){
						if(shareUrl.contains("news.portal.example")){
							shareUrl = shareUrl.replaceAll("(?i)http(|s)://news.portal.example","http://news.media-mirror.example");
						}else{
							shareUrl = shareUrl.replaceAll("(?i)portal.example","content-mirror.example").replaceAll("(?i)https://","http://");
						}
					}
					Intent intent1 = new Intent();
					intent1.setAction(Intent.ACTION_SEND);
					intent1.setType("text/plain");
					// The title, URL and an attribution line with the app name are joined by
					// newlines.
					intent1.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + shareUrl + "\n" + "来自" + appContext.getString(R.string.app_name));
					Intent resultIntent = Intent.createChooser(intent1, "请选择您要分享的应用");
					DeviceUtils.startActivitySafely(appContext, resultIntent);
					break;
				// Both social cases screenshot the current WebView using the menu's activity and
				// pass it with the title and URL to ShareDialogs.shareWebBitmap; they differ only
				// in the SHARE_MEDIA target.
				case R.id.webSite_url_popup_wechatmonents://朋友圈
					shareDialog.cancel();
					shareTitle = pageController.getCurrentTab().getTitle();
					shareUrl = pageController.getCurrentTab().getShareUrl();
					Bitmap screenShot_pyq = BrowserUtils.captureScreenshot((Activity) appContext, pageController.getCurrentTab().getWebView());
					ShareDialogs.shareWebBitmap(appContext,SHARE_MEDIA.WEIXIN_CIRCLE, shareTitle, shareUrl, screenShot_pyq);
					break;
				case R.id.webSite_url_popup_wechat://微信
					shareDialog.cancel();
					shareTitle = pageController.getCurrentTab().getTitle();
					shareUrl = pageController.getCurrentTab().getShareUrl();
					Bitmap screenShot_wx = BrowserUtils.captureScreenshot((Activity) appContext, pageController.getCurrentTab().getWebView());
					ShareDialogs.shareWebBitmap(appContext,SHARE_MEDIA.WEIXIN, shareTitle, shareUrl, screenShot_wx);
					break;
			}
			dismiss();
		}
	}
	/**
	 * Views are built in the constructor, so nothing more happens here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Publishes this dialog's badge to the static field so updateVipBadge, which show() calls, can
	 * reach it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		vipBadge = (ImageView) contentView.findViewById(R.id.vip_badge);
	}

	/**
	 * Clears the static only while it still points at this dialog's badge, so stopping one dialog
	 * does not clear a badge that another started dialog set.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (vipBadge == contentView.findViewById(R.id.vip_badge)) vipBadge = null;
	}

	/**
	 * super.show() runs first so onStart has set vipBadge before updateVipBadge. refreshTheme runs
	 * twice, through loadPreferences and directly, and updateLoginState follows it so a loaded
	 * avatar is restored. A stored background is reapplied. Any exception is printed and
	 * swallowed, which leaves the dialog shown but only partly refreshed.
	 */
	@Override
	public void show() {
        try{
            super.show();
            switchUserAgent(false);
            loadPreferences();
            updatePromoVisibility();
            if (backgroundValue != null) applyBackground(backgroundValue);
            // 刷新UI
            refreshTheme();
            // 刷新UI
            updateNoCacheState();
            updateLoginState();

            updateFullscreenIcon();
            // Uses the application-wide context rather than the dialog's own.
            updateVipBadge(BrowserApplication.appContext);
        }catch (Exception e){
            e.printStackTrace();
        }
	}
}
