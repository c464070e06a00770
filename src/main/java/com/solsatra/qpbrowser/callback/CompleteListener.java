/*
 * Callback with no arguments, kept by BrowserCallbacks as its completion listener.
 */
package com.solsatra.qpbrowser.callback;

public interface CompleteListener {

    void onComplete();

}
