/*
 * Builds the browser's bottom "more" menu on the base class's menuContent and sends every tapped
 * item through one onClick switch. The constructor reads the stored theme and calls initViews,
 * which finds the item views, registers this class as their listener and fills the login area;
 * applyThemeColor later restyles those same views. Each click hides the menu first, then opens an
 * activity, flips a persisted flag (theme, no-trace, fullscreen) or opens a share dialog whose
 * buttons come back to the same switch. Page uploads post asynchronously and report through the
 * Handler, which either opens UploadAdActivity or shows a failure toast.
 */
package com.solsatra.qpbrowser.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.DeviceUtils;
import com.solsatra.qpbrowser.BookmarkHistoryActivity;
import com.solsatra.qpbrowser.BrowserActivity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.DownloadManagerActivity;
import com.solsatra.qpbrowser.FloatWindowManager;
import com.solsatra.qpbrowser.PhotoActivity;
import com.solsatra.qpbrowser.R;
import com.solsatra.qpbrowser.UploadAdActivity;
import com.solsatra.qpbrowser.UserCentreActivity;
import com.solsatra.qpbrowser.settings.ServerConfig;
import com.solsatra.qpbrowser.core.controller.BrowserController;
import com.solsatra.qpbrowser.core.controller.BrowserController3;
import com.solsatra.qpbrowser.share.ShareDialogs;
import com.solsatra.qpbrowser.utils.BrowserCallbacks;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;
import com.solsatra.qpbrowser.view.dialog.BrowserMenuDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Acts as the click listener for both the menu items and the share dialog's buttons, so onClick
 * must handle both sets of ids.
 */
public class BottomMoreMenuBar extends BaseMoreMenuBar implements View.OnClickListener{
    /**
     * Owns the share dialog, scopes Glide loads and supplies the display size; the inherited
     * context is used for most other calls.
     */
    private Activity activity;
    /**
     * browserController handles cache, title, navigation, the user centre and the upload tab,
     * while controller3 serves the fullscreen, share and close-all actions.
     */
    private BrowserController browserController;
    private BrowserController3 controller3;
    /**
     * Filled from the current tab just before each share and read only within that same case.
     */
    private String shareTitle;
    private String shareUrl;
    /**
     * Replaced on every showShareOptions call; the dialog-button cases cancel it, and those
     * buttons only exist once it has been shown.
     */
    private AlertDialog moreDialog;
    /**
     * Items whose backgrounds applyThemeColor replaces with the theme resource.
     */
    private List<View> clickableViews = new ArrayList<>();
    private LinearLayout menuLayout;
    private LinearLayout toolLayout;
    private ImageView fullscreenIcon;
    private View navToggleItem;
    private TextView titleText;
    private View cacheItem;
    private ImageView badgeImage;
    private View shareEntry;
    private ImageView avatarImage;
    private TextView loginText;
    private ImageView nightModeIcon;
    /**
     * True only while Glide has been asked to load the user's icon; it keeps applyThemeColor from
     * overwriting that image with the default avatar.
     */
    private boolean hasAvatar = false;
    private SharedPreferences prefs;
    /**
     * Cached copy of the "browser_model" preference, defaulting to "day".
     */
    private String browserMode;
    // Result of the page upload: the returned URL on success, "2" on failure
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 100 is handled; all three upload reporters use it, and other codes are
            // ignored.
            if(msg.what == 100 ){
                String url = (String)msg.obj;
                // Example: an upload answered "1" arrives here as the page URL and opens
                // UploadAdActivity with it as "curl"; any other answer arrives as "2" and shows
                // the toast.
                if(!"2".equals(url)){
                    Intent intent = new Intent(context, UploadAdActivity.class);
                    intent.putExtra("curl", url);
                    DeviceUtils.startActivitySafely(context, intent);
                }else{
                    Toast.makeText(context, "上传失败，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * menuContent must already exist from super(activity), since initViews looks up every item in
     * it.
     */
    public BottomMoreMenuBar(Activity activity, BrowserController3 controller3, BrowserController browserController){
        super(activity);
        this.activity = activity;
        this.browserController = browserController;
        this.controller3 = controller3;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        browserMode = prefs.getString("browser_model", "day");

        initViews();
    }

    /**
     * The context is cast to BrowserActivity, so this only works when the bar sits in that
     * activity; the result returns there under request code 0.
     */
    private void openBookmarkHistory(int position) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setClass(context, BookmarkHistoryActivity.class);
        ((BrowserActivity) context).startActivityForResult(intent, 0);
    }

    /**
     * Only the response "1" counts as success, and then the uploaded page's URL, not the response
     * body, is passed on. A response of "0" or "" becomes "2".
     */
    private void sendUploadResult(String url, String responseCode) {
        Message msg = handler.obtainMessage();
        msg.obj = "1".equals(responseCode) ? url : "2";
        msg.what = 100;
        handler.sendMessage(msg);
    }

    /**
     * Treats any HttpClient error like a non-"1" response by posting "2".
     */
    private void sendUploadFailure(String errorMessage) {
        Message msg = handler.obtainMessage();
        msg.obj = "2";
        msg.what = 100;
        handler.sendMessage(msg);
    }

    /**
     * Creates a fresh dialog on every call, so moreDialog always points at the latest one.
     */
    private void showShareOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        moreDialog = builder.create();
        if (activity == null) {
            return;
        }
        // The dialog is shown before its window is sized and given its content, so the settings
        // below apply to the live window.
        moreDialog.show();
        Window dialogWindow = moreDialog.getWindow();
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Spans the full display width and a fixed 212 dp height, pinned to the bottom edge by the
        // gravity set next.
        p.width = d.getWidth() * 1;
        p.height = BrowserUtils.dpToPx(212);
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The custom layout replaces the dialog's content, so the button lookups below search this
        // layout.
        dialogWindow.setContentView(R.layout.layout_dialog);

        dialogWindow.findViewById(R.id.dismiss_dialog).setOnClickListener(this);
        dialogWindow.findViewById(R.id.weixin_quan).setOnClickListener(this);
        dialogWindow.findViewById(R.id.weixin).setOnClickListener(this);
        dialogWindow.findViewById(R.id.share_more).setOnClickListener(this);
        // Reads the stored theme directly instead of BrowserApplication.isNightMode.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = sharedPreference.getString("browser_model", "day");
        if("night".equals(theme)){
            ViewGroup parent = (ViewGroup) dialogWindow.findViewById(R.id.card_view);
            // In night theme a translucent dark view is added as the last child of card_view, so
            // it draws over the card and dims it.
            FrameLayout.LayoutParams layoutP = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View shadow = new View(context);
            shadow.setBackgroundColor(Color.parseColor("#B3141416"));
            parent.addView(shadow, layoutP);
        }
    }
    /**
     * Started through browserController.activity with request code 1070, so that activity receives
     * the result.
     */
    private void openUserCentre() {
        Intent intent = new Intent(context, UserCentreActivity.class);
        intent.putExtra("from", 10);
        browserController.activity.startActivityForResult(intent, 1070);
    }

    /**
     * Sends the WebView's user agent joined to its URL by '^' as a URL-encoded multipart field
     * "key". Example: agent "UA" and URL "u" give "UA^u", which is sent as "UA%5Eu". The post goes
     * to the configured server with type=21.
     */
    public void uploadCurrentPage(WebView accelerView) {
        try {
            String url = accelerView.getUrl();
            String useragent = accelerView.getSettings().getUserAgentString() + "^" + url;
            Map<String, RequestBody> params = new HashMap<>();
            params.put("key", RequestBody.create(MediaType.parse("text/plain"),
                    URLEncoder.encode(useragent, "UTF-8")));
            String path =  ServerConfig.getInstance().getServerUrl() + "/AppSettings.ashx?type=21";
            // The callbacks capture url, so a successful report carries the address of the page
            // that was uploaded.
            HttpClient.postAsync(activity, path, params, (String response) -> {
                sendUploadResult(url, response);
            }, (err) -> {
                sendUploadFailure(err);
            });
        } catch (Exception e) {
            Message msg = handler.obtainMessage();
            msg.obj = "2";
            msg.what = 100;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    /**
     * Called once from the constructor; every item registered here also joins clickableViews,
     * except the avatar, login text and night icon.
     */
    public void initViews() {
        menuLayout = (LinearLayout) menuContent.findViewById(R.id.menu_layout);
        toolLayout = (LinearLayout) menuContent.findViewById(R.id.tool_layout);

        ImageView backNav = (ImageView)menuContent.findViewById(R.id.nav_back);

        fullscreenIcon = (ImageView)menuContent.findViewById(R.id.fullscreenImg);

        ImageView refreshIcon = (ImageView)menuContent.findViewById(R.id.refresh_img);

        ImageView homeNav = (ImageView)menuContent.findViewById(R.id.nav_home);

        // Looked up on the bar itself rather than on menuContent, unlike the other views.
        loginText = findViewById(R.id.tv_login);

        loginText.setOnClickListener(this);

        titleText = (TextView)findViewById(R.id.title_text);
        View bookmarkItem = menuContent.findViewById(R.id.bookmark_item);
        bookmarkItem.setOnClickListener(this);
        clickableViews.add(bookmarkItem);

        View historyItem = menuContent.findViewById(R.id.history_item);
        historyItem.setOnClickListener(this);
        clickableViews.add(historyItem);

        View downloadItem = menuContent.findViewById(R.id.download_item);
        downloadItem.setOnClickListener(this);
        clickableViews.add(downloadItem);

        avatarImage = (ImageView) menuContent.findViewById(R.id.avatar_image);
        avatarImage.setOnClickListener(this);
        // Sets the default avatar for the current theme; it is replaced below when a logged-in
        // user has an icon.
        if(BrowserApplication.isNightMode){
            avatarImage.setImageResource(R.drawable.avatar_default_night);
        }else{
            avatarImage.setImageResource(R.drawable.avatar_default);
        }

        nightModeIcon = (ImageView) menuContent.findViewById(R.id.night_img);
        nightModeIcon.setOnClickListener(this);

        navToggleItem = menuContent.findViewById(R.id.nav_item);
        navToggleItem.setOnClickListener(this);
        clickableViews.add(navToggleItem);

        View photoItem = menuContent.findViewById(R.id.photo_item);
        photoItem.setOnClickListener(this);
        clickableViews.add(photoItem);

        View imageDownloadItem = menuContent.findViewById(R.id.image_download_item);
        imageDownloadItem.setOnClickListener(this);
        clickableViews.add(imageDownloadItem);

        View noCacheItem = menuContent.findViewById(R.id.no_cache_item);
        noCacheItem.setOnClickListener(this);
        clickableViews.add(noCacheItem);

        View fullscreenItem = menuContent.findViewById(R.id.fullscreen_item);
        fullscreenItem.setOnClickListener(this);
        clickableViews.add(fullscreenItem);

        View userItem = menuContent.findViewById(R.id.preferences_item);
        userItem.setOnClickListener(this);
        clickableViews.add(userItem);

        View cleanItem = menuContent.findViewById(R.id.clean_item);
        cleanItem.setOnClickListener(this);
        clickableViews.add(cleanItem);

        ImageView shareIcon = (ImageView)menuContent.findViewById(R.id.share_img);
        TextView shareLabel = (TextView)menuContent.findViewById(R.id.share_text);

        shareEntry = menuContent.findViewById(R.id.share_item);
        shareEntry.setOnClickListener(this);
        clickableViews.add(shareEntry);
        // Uses the same clean_item id as cleanItem, so that view gets its listener again and
        // appears twice in clickableViews.
        cacheItem = menuContent.findViewById(R.id.clean_item);
        cacheItem.setOnClickListener(this);
        clickableViews.add(cacheItem);

        menuContent.findViewById(R.id.quit_img).setOnClickListener(this);
        ImageView exitIcon = (ImageView)menuContent.findViewById(R.id.close_img);
        TextView exitText = (TextView)menuContent.findViewById(R.id.close_text);

        badgeImage = (ImageView)menuContent.findViewById(R.id.dot_image);
        ImageView photoIcon = menuContent.findViewById(R.id.photo_img);

        // A non-zero login type takes the logged-in path. When logged out nothing is written to
        // loginText here, so the layout's own text stays until refreshLoginState runs.
        if(PreferenceStore.getUserLoginType(getContext())!=0){
            loginText.setText("");
            String icon = PreferenceStore.getUserIcon(getContext());
            if (icon!=null&&!icon.isEmpty()) {
                Glide.with(activity)
                        .load(icon).into(avatarImage);
                hasAvatar = true;
            } else {
                if(BrowserApplication.isNightMode){
                    avatarImage.setImageResource(R.drawable.avatar_default_night);
                }else{
                    avatarImage.setImageResource(R.drawable.avatar_default);
                }
                hasAvatar = false;
            }
        }
    }

    /**
     * Persists the flag as well as hiding the badge, so the badge stays hidden on later launches.
     */
    public void dismissImgNotice(){
        PreferenceStore.setShowImgNotice(context, false);
        badgeImage.setVisibility(GONE);
    }

    private void onFullscreenDisabled() {
    }

    public void show() {
        animateVisibility(300, null);
    }

    /**
     * Reports the inherited expanded flag.
     */
    public boolean isMenuShowing() {
        return expanded;
    }

    public void refreshUi() {

    }

    /**
     * Covers three cases: logged in with an icon (Glide load, hasAvatar true), logged in without
     * one (default avatar), and logged out (login prompt plus default avatar).
     */
    public void refreshLoginState(){
        if(PreferenceStore.getUserLoginType(getContext())!=0){
            String icon = PreferenceStore.getUserIcon(getContext());
            loginText.setText("");
            if (icon!=null&&!icon.isEmpty()) {
                Glide.with(activity)
                        .load(icon).into(avatarImage);
                hasAvatar = true;
            } else {
                if(BrowserApplication.isNightMode){
                    avatarImage.setImageResource(R.drawable.avatar_default_night);
                }else{
                    avatarImage.setImageResource(R.drawable.avatar_default);
                }
                hasAvatar = false;
            }
        }else{
            loginText.setText("立即登录");
            if(BrowserApplication.isNightMode){
                avatarImage.setImageResource(R.drawable.avatar_default_night);
            }else{
                avatarImage.setImageResource(R.drawable.avatar_default);
            }
            hasAvatar = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so every tap closes the menu, including share-dialog buttons and
        // the cases that return early.
        hideImmediately();
        switch (v.getId()) {
            // The isNoNoticeSetting flag chooses between showing downloads and closing all tabs.
            case R.id.quit_img:
                if(PreferenceStore.isNoNoticeSetting(context)){
                    browserController.showDownloads();
                }else{
                    controller3.closeAll();
                }
                break;
            case R.id.fullscreen_item:
                // Any of these guards ends the click with no action. Once isFullscreenActive is
                // set, later taps stop at the second check.
                if(BrowserApplication.isFullscreen){
                    return;
                }
                if(FloatWindowManager.isFloatWindowCreated()||BrowserApplication.isFullscreenActive){
                    return;
                }
                // Whether fullscreen may turn on depends on the current tab; when it may, the
                // active flag, the icon and the stored preference are all updated.
                boolean enable = controller3.getCurrentTab().isFullscreenAllowed();

                if(enable){
                    BrowserApplication.isFullscreenActive = true;
                    if(BrowserApplication.isNightMode){
                        fullscreenIcon.setImageResource(R.drawable.fullscreen_open_night);
                    }else{
                        fullscreenIcon.setImageResource(R.drawable.fullscreen_open);
                    }
                    Toast.makeText(activity, "全屏模式已开启", Toast.LENGTH_SHORT).show();
                    PreferenceStore.setFullscreen(activity, true);
                }else {
                    if(!FloatWindowManager.isFloatWindowCreated() && !BrowserApplication.isFullscreenActive && !controller3.getCurrentTab().isFullscreenAllowed()) {
                        onFullscreenDisabled();
                    }
                }
                break;
            // Cancels the dialog, then captures a screenshot of the tab's WebView and passes
            // title, URL and bitmap to ShareDialogs. The weixin_quan case differs only in its
            // SHARE_MEDIA target.
            case R.id.weixin:
                moreDialog.cancel();
                shareTitle = controller3.getCurrentTab().getTitle();
                shareUrl = controller3.getCurrentTab().getUrl();
                Bitmap webBitmap = BrowserUtils.captureScreenshot(activity, controller3.getCurrentTab().getWebView());
                ShareDialogs.shareWebBitmap(activity, SHARE_MEDIA.WEIXIN, shareTitle, shareUrl, webBitmap);
                break;
            case R.id.weixin_quan:
                moreDialog.cancel();
                shareTitle = controller3.getCurrentTab().getTitle();
                shareUrl = controller3.getCurrentTab().getUrl();
                Bitmap screenBitmap = BrowserUtils.captureScreenshot(activity, controller3.getCurrentTab().getWebView());
                ShareDialogs.shareWebBitmap(activity, SHARE_MEDIA.WEIXIN_CIRCLE, shareTitle, shareUrl, screenBitmap);
                break;
            case R.id.share_more:
                moreDialog.cancel();
                // Example: title "T" and URL "u" produce the text "T\nu\n来自QP浏览器", sent through
                // the system chooser.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, controller3.getCurrentTab().getTitle() + "\n" + controller3.getCurrentTab().getUrl() + "\n来自QP浏览器");

                Intent chooserIntent = Intent.createChooser(intent, "请选择您要分享的应用");
                DeviceUtils.startActivitySafely(context, chooserIntent);
                break;
            case R.id.share_item:
                showShareOptions();
                break;
            case R.id.dismiss_dialog:
                moreDialog.cancel();
                break;
            case R.id.photo_item:
                // The badge is dismissed before the storage check, so it clears even when the
                // toast ends the click.
                dismissImgNotice();
                if (!FileUtils.isExternalStorageMounted()) {
                    Toast.makeText(context, context.getString(R.string.download_insert_sd),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent photoIntent = new Intent();
                photoIntent.setClass(context, PhotoActivity.class);
                DeviceUtils.startActivitySafely(context, photoIntent);
                break;
            case R.id.night_img:
                // This icon starts the page upload, using browserController's current tab rather
                // than controller3's.
                uploadCurrentPage(browserController.getCurrentTab().getWebView());
                break;
            case R.id.avatar_image:
                openUserCentre();
                break;
            case R.id.tv_login:
                openUserCentre();
                break;
            case R.id.history_item:
                // Only "day" and "night" are toggled. Any other stored value is still applied
                // as-is. isNightMode mirrors the night theme, and the drawables here pick their
                // night variants from it. Read again, as the menu dialog switches it too.
                browserMode = prefs.getString("browser_model", "day");
                if("day".equals(browserMode)){
                    prefs.edit().putString("browser_model", "night").commit();
                    browserMode = "night";
                    BrowserApplication.isNightMode = true;
                }else if("night".equals(browserMode)){
                    prefs.edit().putString("browser_model", "day").commit();
                    browserMode = "day";
                    BrowserApplication.isNightMode = false;
                }
                // Runs even when neither branch matched, passing the stored value through
                // unchanged.
                browserController.showTitle(browserMode);
                BrowserCallbacks.getInstance().getCompleteListener().onComplete();
                break;
            case R.id.download_item:
                // Opens BookmarkHistoryActivity with position 0.
                openBookmarkHistory(0);
                break;
            case R.id.bookmark_item:
                // The bookmark item clears the browser cache through browserController.
                browserController.clearCache();
                break;
            case R.id.nav_item:
                // Switches controller3 to desktop only while navigation is visible; otherwise the
                // tap does nothing.
                if(browserController.isNavigationVisible()){
                    controller3.setDesktop(true);
                }
                break;
            case R.id.image_download_item:
                BrowserUtils.logUmengEvent(context, "点击进入下载界面");
                if (!FileUtils.isExternalStorageMounted()) {
                    Toast.makeText(context, context.getString(R.string.download_insert_sd),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reuses the intent local declared in the share_more case, since all cases share
                // one scope.
                intent = new Intent();
                intent.setClass(context, DownloadManagerActivity.class);
                DeviceUtils.startActivitySafely(context, intent);
                break;
            case R.id.clean_item:
                // One case serves both cleanItem and cacheItem, because they are the same view.
                browserController.getCurrentTab().clean();
                break;
            case R.id.no_cache_item:
                // Flips the one no-trace flag (BrowserMenuDialog.noCacheOpen, loaded from the same
                // preference), persists it, and syncs the static indicator in BottomBar, which must
                // already be created.
                if(BrowserMenuDialog.noCacheOpen){
                    BrowserMenuDialog.noCacheOpen = false;
                    Toast.makeText(context, "无痕浏览已关闭", Toast.LENGTH_LONG).show();
                    prefs.edit().putBoolean("noCacheOpen", false).commit();
                    BottomBar.noCacheIndicator.setVisibility(GONE);
                }else{
                    BrowserMenuDialog.noCacheOpen = true;
                    Toast.makeText(context, "无痕浏览已开启", Toast.LENGTH_LONG).show();
                    prefs.edit().putBoolean("noCacheOpen", true).commit();
                    BottomBar.noCacheIndicator.setVisibility(VISIBLE);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Applies the theme's background resource to both layouts and every registered item, then sets
     * title colour and icons from isNightMode. The night toggle shows the opposite mode's drawable
     * (day_mode in night). The avatar is reset only when no user icon was loaded.
     */
    public void applyThemeColor(TypedValue value) {
        toolLayout.setBackgroundResource(value.resourceId);
        menuLayout.setBackgroundResource(value.resourceId);
        for(View item : clickableViews){
            item.setBackgroundResource(value.resourceId);
        }

        if(BrowserApplication.isNightMode){
            titleText.setBackgroundColor(Color.parseColor("#333333"));
            if(!hasAvatar){
                avatarImage.setImageResource(R.drawable.avatar_default_night);
            }
            nightModeIcon.setImageResource(R.drawable.day_mode);
        }else{
            titleText.setBackgroundColor(Color.parseColor("#F5F5F5"));
            if(!hasAvatar){
                avatarImage.setImageResource(R.drawable.avatar_default);
            }
            nightModeIcon.setImageResource(R.drawable.night_mode);
        }
        refreshUi();
    }
}
