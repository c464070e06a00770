/*
 * Builds a small report body with the SDK version, package name, app version and device id, plus
 * one custom pair.
 */
package com.garralia.sdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.garralia.sdk.base.util.AppInfo;
import com.garralia.sdk.base.util.DeviceInfo;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportParams {

    /**
     * Needs a non-null app context and arrays with at least one element each; only index 0 of each
     * array is read, and any further entries are ignored.
     */
    public static JSONObject buildParams(String[] param, String[] value) throws JSONException {
        Context context = SdkManager.getAppContext();
        JSONObject body = new JSONObject();
        body.put("svn", SdkConfig.getInstance().version);
        body.put("apn", context.getPackageName());
        body.put("apv", AppInfo.getVersionName(context));
        body.put("did", DeviceInfo.getDeviceId());
        {
            String par = param[0];
            String val = value[0];
            // The pair is skipped when its key is null or empty; with "scene" and "home", the body
            // gains "scene":"home".
            if (!TextUtils.isEmpty(par))
                body.put(par, val);
        }
        return body;
    }
}
