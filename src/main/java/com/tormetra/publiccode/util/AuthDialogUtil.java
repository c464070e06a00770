/*
 * Decides whether a page may open a URI with a non-web scheme, and asks the user with a bottom
 * sheet when no decision is stored. checkAndOpenUrl is the entry point. It takes the scheme prefix
 * and the page host, then checks the caller's map, the stored blacklist and the per-host decisions
 * kept in DomainConfigStore. From that it either opens the URI through a VIEW intent, does
 * nothing, or calls showAuthPopupIfIdle. The popup's "always" and "never" buttons write a white-
 * or black-prefixed DomainDataBean into the same per-host map and save it, so the next check for
 * that host and scheme is answered without asking. The auth popup and a separate loading dialog
 * each sit in a static field, so at most one of each is tracked at a time.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.bean.DomainDataBean;
import com.tormetra.publiccode.view.BaseDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthDialogUtil {
    /**
     * Most recently created auth popup. showAuthPopupIfIdle reads it to avoid stacking popups, and
     * dismissAuthDialog closes it; it is null until the first popup is built.
     */
    private static AlertDialog oauth_dialog;
    /**
     * Current loading dialog. showLoadingDialog sets it, and it goes back to null only when
     * dismissLoadingDialog finds it still showing.
     */
    private static BaseDialog loadingDialog;

    /**
     * A popup is shown only when none has been created yet or the last one is no longer showing,
     * so repeated checks while the user decides produce a single popup.
     */
    static void showAuthPopupIfIdle(final Context context, String host_name, final String uri_protocol,
                                    final HashMap<String, DomainDataBean> map) {
        if (oauth_dialog == null || !oauth_dialog.isShowing()) {
            showAuthPopup(context, host_name, uri_protocol, map);
        }
    }

    private static String extractHost(String urlcontent) {
        String host_name = "";
        try {
            String temp_url = urlcontent.toLowerCase().replace("https://", "").replace("http://", "");
            String[] temp_arry = temp_url.split("/");
            if (temp_arry.length != 0) {
                host_name = temp_arry[0];
            }
        } catch (Exception E) {

        }
        return host_name;
    }

    /**
     * True when the application label contains at least one character in the range U+4E00 to
     * U+9FA5; the device locale is not read. A null label makes matcher throw, which is caught and
     * gives false.
     */
    private static boolean isChineseLocale(Context context) {
        boolean result = false;
        try {
            String label = getAppLabel(context);
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher m = p.matcher(label);
            if (m.find()) {
                result = true;
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
        return result;
    }

    /**
     * Resolves this package's label resource ID to a string, or returns null when the package
     * lookup fails. Other exceptions, such as a label that is not a resource, propagate to the
     * caller.
     */
    private static String getAppLabel(Context context) {
        String resource_string = null;
        try {
            //PackageManager:用来管理已安装应用程序的包(Package)，当然包也包括apk
            //PackageInfo:用于描述一个Package的信息
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageinfo.applicationInfo.labelRes;//获取应用标签的资源ID
            resource_string = context.getResources().getString(labelRes); //将该标签转成其相应的字符串值
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resource_string;
    }

    /**
     * host_name is the page URL and is reduced to its host for the storage key. map is the
     * per-host decision map loaded by checkAndOpenUrl, which the "always" and "never" buttons
     * mutate and save whole. Any exception during setup, for example a context that is not an
     * Activity or a URI without ':', is printed and ends the setup.
     */
    private static void showAuthPopup(final Context context, final String host_name, final String uri_protocol,
                                      final HashMap<String, DomainDataBean> map) {
        try {
            String host_name2 = extractHost(host_name);
            String shortUri = uri_protocol.substring(0, uri_protocol.indexOf(":"));
            oauth_dialog = new AlertDialog.Builder(context).create();
            oauth_dialog.setCanceledOnTouchOutside(true);
            // The custom layout is set on the window only after show(), because AlertDialog
            // installs its own content when first shown and would replace a layout set earlier.
            oauth_dialog.show();
            Window window = oauth_dialog.getWindow();
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            LayoutParams p = window.getAttributes();
            // Width is the default display's pixel width, so together with BOTTOM gravity the
            // sheet spans the screen along its bottom edge.
            p.width = (int) (d.getWidth() * 1.0);
            p.height = LayoutParams.WRAP_CONTENT;
            window.setAttributes(p);
            window.setGravity(Gravity.BOTTOM);
            window.setContentView(R.layout.oauth_popwindow);
            // 设置显示动画
            window.setWindowAnimations(R.style.intentDialogStyle);
            TextView oauth_title = (TextView) window.findViewById(R.id.oauth_title);
            TextView once_tv = (TextView) window.findViewById(R.id.oauth_once_tv);
            TextView always_tv = (TextView) window.findViewById(R.id.oauth_always_tv);
            TextView oauth_no_content = (TextView) window.findViewById(R.id.tv_oauth_no_content);
            TextView cancel_tv = (TextView) window.findViewById(R.id.oauth_cancel_tv);
            // Apps whose label has no such character get the text from string resources. The
            // others keep the layout's own texts, except that alipays URIs get hard-coded title
            // and refuse texts.
            if (!isChineseLocale(context)) {
                oauth_title.setText(context.getString(R.string.WebPageRequestOpenExternalProgram));
                once_tv.setText(context.getString(R.string.OnlyThisTime));
                always_tv.setText(context.getString(R.string.AlwaysAllow));
                oauth_no_content.setText(context.getString(R.string.NoLongerPrompt));
                cancel_tv.setText(context.getString(R.string.IntentCancel));
            } else if (uri_protocol.startsWith("alipays://")) {
                oauth_title.setText("网页请求打开支付宝");
                oauth_no_content.setText("禁止当前网站打开支付宝");
            }
            RelativeLayout oauth_once = (RelativeLayout) window.findViewById(R.id.oauth_once);
            oauth_once.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrlInBrowser(context, uri_protocol);
                    dismissAuthPopup();
                }
            });
            RelativeLayout oauth_always = (RelativeLayout) window.findViewById(R.id.oauth_always);
            oauth_always.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores "white" plus the scheme, for example "whitealipays", which
                    // checkAndOpenUrl matches by prefix. The whole map is then saved under the
                    // page host, replacing that host's earlier JSON, and the URI opens.
                    String white = "white" + shortUri;
                    DomainDataBean bean = new DomainDataBean();
                    bean.setStarts(white);
                    map.put(shortUri, bean);
                    DomainConfigStore.getInstance(context).saveDomainData(host_name2, map);
                    openUrlInBrowser(context, uri_protocol);
                    dismissAuthPopup();

                }
            });
            RelativeLayout oauth_no = (RelativeLayout) window.findViewById(R.id.oauth_no);
            oauth_no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stores for example "blackweixin" and does not open the URI. Later checks for
                    // this host and scheme then return without a popup.
                    String black = "black" + shortUri;
                    DomainDataBean bean = new DomainDataBean();
                    bean.setStarts(black);
                    map.put(shortUri, bean);
                    DomainConfigStore.getInstance(context).saveDomainData(host_name2, map);
                    dismissAuthPopup();

                }
            });
            RelativeLayout oauth_cancel = (RelativeLayout) window.findViewById(R.id.oauth_cancel);
            oauth_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel stores nothing, so the next check for this URI asks again.
                    dismissAuthPopup();
                }
            });
            RelativeLayout oauth_popwindow_converview = (RelativeLayout) window
                    .findViewById(R.id.oauth_popwindow_converview);
            // Night mode is read from the default preferences key browser_model, which defaults to
            // "day". Only "night" makes the overlay view in the layout visible.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String browser_model = sp.getString("browser_model", "day");
            if (browser_model.equals("night")) {
                oauth_popwindow_converview.setVisibility(View.VISIBLE);
            } else {
                oauth_popwindow_converview.setVisibility(View.GONE);
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Closes the tracked auth popup. Before any popup exists the field is null, and the resulting
     * exception is only printed.
     */
    static void dismissAuthPopup() {
        dismissAuthDialog();
    }

    private static void dismissAuthDialog() {
        try {
            oauth_dialog.dismiss();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * The handler is whichever activity the system resolves for the URI, launched through
     * DeviceUtils.startActivitySafely. Exceptions are printed.
     */
    private static void openUrlInBrowser(Context context, String uri_protocol) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(uri_protocol);
            intent.setData(content_url);
            DeviceUtils.startActivitySafely(context, intent);
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Checks run in order. A scheme among the map keys returns without opening anything. A scheme
     * listed in the blacklist text returns. A partner host with the scheme among the map values
     * opens directly. Otherwise the stored per-host decision applies.
     */
    public static void checkAndOpenUrl(Context context, String host_name, String uri_protocol,
                                       HashMap<String, String> map) {
        try {
            String host_name2 = extractHost(host_name);
            String shortUri = uri_protocol.substring(0, uri_protocol.indexOf(":"));
            if (map.containsKey(shortUri)) {
                return;
            }
            //黑名单
            String blackShortUri = DomainConfigStore.getInstance(context).getBlacklist(context.getPackageName());
            // Exact match against the comma-separated entries, e.g. "pay" does not match
            // "weixin,alipays". An unset blacklist reads as "-1".
            if (Arrays.asList(blackShortUri.split("\\s*,\\s*")).contains(shortUri)) {
                return;
            }
            // Matches the exact partner host or any subdomain. A name such as
            // "xpartner-site.example" fails both tests because endsWith needs the leading dot, and
            // a host with a port appended also fails.
            if ((host_name2.equals("partner-site.example") || host_name2.endsWith(".partner-site.example"))
                    && map.containsValue(shortUri)) {
                openUrlInBrowser(context, uri_protocol);
            } else {
                HashMap<String, DomainDataBean> map2 = DomainConfigStore.getInstance(context).getDomainData(host_name2);
                // Decision table: an empty stored map or no entry for this scheme asks the user; a
                // white-prefixed entry opens; a black-prefixed entry does nothing; any other value
                // asks again. The stored map is passed to the popup, so a new choice is saved
                // alongside existing ones.
                if (map2.size() > 0) {
                    if (map2.containsKey(shortUri)) {
                        // A bean whose starts value is null throws on startsWith below, ending the
                        // check without action.
                        String access = map2.get(shortUri).getStarts();
                        if (access.startsWith("white")) {
                            openUrlInBrowser(context, uri_protocol);
                        } else if (!access.startsWith("black")) {
                            showAuthPopupIfIdle(context, host_name, uri_protocol, map2);
                        }
                    } else {
                        showAuthPopupIfIdle(context, host_name, uri_protocol, map2);
                    }
                } else {
                    showAuthPopupIfIdle(context, host_name, uri_protocol, map2);
                }
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Only the latest loading dialog is kept; a second call closes the earlier one before
     * replacing the reference.
     */
    public static void showLoadingDialog(Context context, String tip) {
        dismissLoadingDialog();
        View dialog_loading_view = LayoutInflater.from(context).inflate(R.layout.dialog_loading,
                null);
        LinearLayout dialogLoadingView = (LinearLayout) dialog_loading_view.findViewById(R.id.dialog_loading_view);
        TextView tipTextView = (TextView) dialog_loading_view.findViewById(R.id.tipTextView);
        tipTextView.setText(tip);
        loadingDialog = new BaseDialog(context, R.style.LoadingDialogStyle);// 创建自定义样式dialog
        // The back key cancels the dialog, but touches outside do not.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(dialogLoadingView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));// 设置布局
        Window window = loadingDialog.getWindow();
        LayoutParams lp = window.getAttributes();
        // The dialog is full width, wraps its content in height and is centred; dim 0 leaves the
        // screen behind it undimmed.
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setDimAmount(0);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        // Does nothing when no dialog is tracked or the tracked one is already closed. In the
        // latter case the reference stays until the next show replaces it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
