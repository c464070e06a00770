/*
 * Declares a message entry point whose empty body makes every call a no-op.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;

public class MessageHelper {

    public static void showMessage(Context cont, final int showType, final String message) {
    }
}
