/*
 * Shows the feedback web page in a WebView. The page URL is the configured feedback URL plus a
 * query carrying the device and channel id, package name, user id, version code and the
 * URL-encoded "currentUrl" extra. Pages can call two methods through a "toApp" JavaScript bridge:
 * one marks feedback as given, the other launches a WeChat mini program. Each bridge call acts
 * only while the host of the most recently started page matches the feedback URL's host. The back
 * key walks the WebView history before closing the screen.
 */
package com.solsatra.qpbrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.util.ConfigPrefs;
import com.tormetra.publiccode.util.DeviceUtils;
import com.tormetra.publiccode.util.WeChatMiniProgramLauncher;
import com.solsatra.qpbrowser.utils.BrowserUtils;
import com.solsatra.qpbrowser.utils.PreferenceStore;

import java.net.URLEncoder;

import org.adblockplus.libadblockplus.R;

public class FeedbackActivity extends RootActivity implements View.OnClickListener {
	private WebView webView;
	private String feedbackHost;
	/**
	 * Written in onPageStarted on the main thread and read by bridge methods, which WebView calls
	 * on its own background thread.
	 */
	private volatile String pageHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadFeedbackPage();
		resetBrowserFlag();
        BrowserUtils.setOrientation(this,PreferenceStore.getOrientationStatus(this));
	}

	private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.title_title_tv);
        tv_title.setText(getResources().getString(R.string.st_feedback));
        RelativeLayout backLayout = findViewById(R.id.backLay);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
	}

	private void resetBrowserFlag() {
		BrowserApplication.refreshPending = false;
	}

	@SuppressLint("SetJavaScriptEnabled")
    private void loadFeedbackPage() {
		initTitleBar();
		webView = (WebView) findViewById(R.id.feedback_webView);
		configureWebView(webView);
        webView.addJavascriptInterface(new JsBridge(), "toApp");
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The prefix check ignores case, so "http" and "https" URLs load here. Any other
				// scheme, such as "tel:", returns true and is not loaded.
				if (url.toLowerCase().startsWith("http")) {
					return false;
				} else {
					return true;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Updated on every page start, so the bridge checks the page currently loading,
				// not only the first one.
				pageHost = url == null ? null : Uri.parse(url).getHost();
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});
		String currentUrl = "";
		try {
			String extraUrl = getIntent().getStringExtra("currentUrl");// 获取当前页面地址
			if (!TextUtils.isEmpty(extraUrl)) {
                if (!extraUrl.startsWith("http")) {
                    extraUrl = "";
                }
            }			


			if (!TextUtils.isEmpty(extraUrl)) {
                // Encoded so that its own "?" and "&" don't split the feedback query. For example,
                // "a?b=1" becomes "a%3Fb%3D1".
                currentUrl = URLEncoder.encode(extraUrl, "UTF-8");
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

        String feedBackUrl = ConfigPrefs.getFeedbackUrl(this);
        String id = DeviceUtils.getDeviceId2(this) +  DeviceUtils.getChannelCode(this);
        feedBackUrl += "?userid=" + id + "&packagename=" + this.getPackageName()
                + "&browseruserid=" + ConfigPrefs.getUserId(this)
                + "&currentversion=" + DeviceUtils.getVersionCode(this)
                + "&recentlyurl=" + currentUrl;
        // The host is taken from the final URL and later compared against pageHost.
        feedbackHost = Uri.parse(feedBackUrl).getHost();
        webView.loadUrl(feedBackUrl);

	}

    private boolean isFeedbackPage() {
        String host = pageHost;
        // The comparison ignores case. A null pageHost, as before any page has started, rejects
        // every bridge call.
        return host != null && host.equalsIgnoreCase(feedbackHost);
    }

    class JsBridge {
        @JavascriptInterface
        public void setFeedbackState() {
            if (!isFeedbackPage()) {
                return;
            }
            // The flag is written only the first time. Later calls leave it unchanged.
            if (!PreferenceStore.isFeedback(FeedbackActivity.this)) {
                PreferenceStore.setFeedback(FeedbackActivity.this, true);
            }
        }

        @JavascriptInterface
        public void goMiniProgram(String appId,String originId) {
            if (!isFeedbackPage()) {
                return;
            }
            // originId is passed first and appId second.
            WeChatMiniProgramLauncher.getInstance(FeedbackActivity.this).launchMiniProgram(originId, appId);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLay:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the page history and closes the screen only when there is no page
			// to return to. The key is consumed either way.
			if (webView.canGoBack()) {
				webView.goBack();
			}else {
				finish();
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
        if (null != webView) {
            // pauseTimers applies to every WebView in the process. onResume undoes it with
            // resumeTimers.
            webView.pauseTimers();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (null != webView) {
            webView.resumeTimers();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (null != webView) {
            webView.resumeTimers();
        }
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_feedback;
	}

    @SuppressLint({"SetJavaScriptEnabled"})
    protected void configureWebView(WebView view) {
        view.setScrollbarFadingEnabled(true);
        view.setScrollBarStyle(
                WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        view.setHorizontalScrollBarEnabled(false);
        view.setMapTrackballToArrowKeys(false);
        view.getSettings().setDisplayZoomControls(false);


        // The app's private "databases" directory serves as both the web database path and the
        // geolocation database path.
        String dir1 = BrowserApplication.getInstance().
                getDir("databases", Context.MODE_PRIVATE).getPath();
        WebSettings ws = view.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(2);
        ws.setUserAgentString(DeviceUtils.getMobileUserAgent(this));
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setAllowFileAccess(true);
        ws.setGeolocationDatabasePath(dir1);
        ws.setDatabasePath(dir1);
        ws.setGeolocationEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }
}
