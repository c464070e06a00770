package com.solsatra.qpbrowser.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.URLUtil;

/**
 * 这个修饰的是当前的页面的信息
 */
public class PageState {
    // The url associated with the tab's current page.
    // 表示当前的页面的Url。
    public String url;

    // Indicator for the tab's loading progress.
    // 表示当前页面的加载的进度。
    public int progress;

    // The favicon of the page.
    // 表示当前页面的图标。
    public Bitmap favicon;
    public String tag;

    // Whether the url associated with the tab is bookmarked.
    // 表示当前的页面是否被保存。
    public boolean isBookmarked;

    // The security state of the url associated with the tab.
    // 表示当前的页面的安全的状态。
    public SecurityState securityState;

    // The SSL error associated with the URL, if any, null otherwise.
    // 表示当前的页面的SSL的安全错误
    public SslError sslError;
    // Whether the tab is currently loading.
    // 表示当前的页面是否是开始加载。
    public boolean isLoading;
    // Whether the tab is showing an error page due to page load failure.
    // 表示当前的是否显示错误提示。
    public boolean hasError;

    // The title of the tab.
    // 表示当前的页面的标题。
    public String title;

    // Whether the webview can perform a backward navigation.
    // 表示当前的是否有返回。
    public boolean canGoBack;
    // Whether the title bar shows the page's url instead of its title (a page with an SSL error).
    public boolean keepUrlTitle;
    // Whether the next finished load is left out of the history (a page restored at launch).
    public boolean noHistory;

    /**
     * Only url is assigned. context, isIncognito and favicon are not stored, and the https check's
     * result is not kept, so favicon, title and securityState stay null until a caller sets them.
     */
    public PageState(Context context, boolean isIncognito, String url,
                     Bitmap favicon) {
        this.url = url;
        URLUtil.isHttpsUrl(url);
    }
}
