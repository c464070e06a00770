package com.garralia.sdk.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.garralia.sdk.ad.container.FloatPoint;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.view.ad2.AdSlot2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the request, cache and report code.
 */
public final class AdHelper {
    /**
     * The tag that marks the view the SDK wraps around an ad.
     */
    public static final String CONTAINER_TAG = "stt_ad_container";

    private AdHelper() {
    }

    /**
     * The body sent to the mediation server for the given parameters: the parameters as they are
     * (see PayloadCodec).
     */
    public static JSONObject encryptJson(JSONObject params) {
        return params;
    }

    public static JSONObject wrapParams(JSONObject params) {
        return encryptJson(params);
    }

    /**
     * Indented JSON for logs; other text is given back as it is.
     */
    public static String formatJson(String text) {
        if (text == null) {
            return "";
        }
        try {
            String trimmed = text.trim();
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(2);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(2);
            }
        } catch (JSONException ignored) {
        }
        return text;
    }

    /**
     * The key the request's cached config lives under: its code id and ad type.
     */
    public static String getContainerKey(AdRequest request) {
        return request.codeId + "_" + request.adType.code;
    }

    /**
     * Whether the request knows where the user tapped.
     */
    public static boolean hasPitFlag(AdRequest request) {
        return request.extras.contains("stt.pit.x") && request.extras.contains("stt.pit.y");
    }

    public static FloatPoint getPit(AdRequest request) {
        return new FloatPoint(request.extras.getInt("stt.pit.x"), request.extras.getInt("stt.pit.y"));
    }

    /**
     * Whether the ad's view is attached and shown.
     */
    public static boolean hasView(AdSlot2 slot) {
        if (slot == null || slot.isRecycled()) {
            return false;
        }
        View view = slot.getView();
        return view != null && view.isShown();
    }

    public static int identityHash(Object object) {
        return System.identityHashCode(object);
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
