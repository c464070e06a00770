/*
 * Callback that delivers one result as a title string and a URL string.
 */
package com.solsatra.qpbrowser.callback;

public interface StringPairListener {

    void onResult(String title,String url);

}
