/*
 * Callback that hands one String result back to its caller.
 */
package com.tormetra.publiccode.util;

public interface StringCallback {
    void onResult(String result);
}
