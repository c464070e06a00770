/*
 * Callback that receives an Android Context when initialisation happens.
 */
package com.tormetra.publiccode.event;

import android.content.Context;

public interface InitListener {
    void onInit(Context context);
}
