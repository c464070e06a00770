package com.dalneRen.config;

import android.content.Context;
import android.text.TextUtils;

import com.dalneRen.storage.UpdateStore;

/**
 * The "update available" badge's source: the version the last check offered.
 */
public class UpdateConfig {

    /** 1 once a check has offered a version, else 0. */
    public static int getUpdateSwitch(Context context) {
        return TextUtils.isEmpty(UpdateStore.getVersionName(context)) ? 0 : 1;
    }

    public static String getRemoteVersion(Context context) {
        return UpdateStore.getVersionName(context);
    }
}
