/*
 * Receives an untyped result; the fallback client passes the response body as a String.
 */
package com.solsatra.qpbrowser.utils;

public interface ResultCallback {
    void onResult(Object obj);
}
