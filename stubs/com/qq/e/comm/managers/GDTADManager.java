// Stand-in for the GDT (Tencent) ad SDK, which no registry serves: the members the code calls, and no ads.
package com.qq.e.comm.managers;

import android.content.Context;

/** Starts the GDT SDK with the app id; this stand-in has nothing to start. */
public class GDTADManager {
    private static final GDTADManager instance = new GDTADManager();

    public static GDTADManager getInstance() {
        return instance;
    }

    public boolean initWith(Context context, String appId) {
        return true;
    }
}
