/*
 * Callback that receives a single int code from the code that raises it.
 */
package com.tormetra.publiccode.event;

public interface CodeListener {
    void onCode(int code);
}
