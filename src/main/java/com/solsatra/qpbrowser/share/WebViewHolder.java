package com.solsatra.qpbrowser.share;

import com.solsatra.qpbrowser.view.BrowserWebView;

/**
 * Provides access to a BrowserWebView.
 *
 */
public interface WebViewHolder {

    /**
     * May be called whenever a share needs the current page.
     */
    BrowserWebView getWebView();

}
