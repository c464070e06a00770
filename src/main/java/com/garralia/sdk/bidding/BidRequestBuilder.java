/*
 * Builds the JSON bid request with four keys: a random id, app, device and a one-element imp
 * array. Each builder catches its own JSONException and returns what it has filled so far. The
 * result can therefore be partial, but buildRequest never throws JSONException.
 */
package com.garralia.sdk.bidding;

import android.content.Context;
import android.os.Build;

import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.base.util.AppInfo;
import com.garralia.sdk.base.util.DeviceInfo;
import com.garralia.sdk.core.SdkManager;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞价请求构建类(Bidding Request Builder)。
 */
public final class BidRequestBuilder {
    /**
     * 构建广告请求数据。
     */
    public static JSONObject buildRequest(Context context, AdSlot adslot) {
        JSONObject request = new JSONObject();

        try {
            // A new UUID on each call gives every request a distinct id, even for the same slot.
            request.put("id", UUID.randomUUID().toString());
            request.put("app", buildApp(context, adslot));
            request.put("device", buildDevice(context));
            request.put("imp", buildImp(adslot));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * 构建 app JSONObject 对象。
     */
    private static JSONObject buildApp(Context context, AdSlot adslot) {
        JSONObject app = new JSONObject();
        String appId = adslot.appId;

        try {
            app.put("id", appId);
            app.put("name", AppInfo.getAppName(context));
            app.put("bundle", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return app;
    }

    /**
     * 构建 device JSONObject 对象。
     */
    private static JSONObject buildDevice(Context context) {
        JSONObject device = new JSONObject();

        try {
            device.put("os", 4);
            // osv joins a fixed prefix with SDK_INT, giving values like "android 33".
            device.put("osv", "android " + Build.VERSION.SDK_INT);
            device.put("ua", DeviceInfo.getUserAgent());
            device.put("ip", DeviceInfo.getIp(context));
            device.put("devicetype", 1);
            device.put("make", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            device.put("w", SdkManager.screenWidth);
            device.put("h", SdkManager.screenHeight);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure in the first block returns without did and oaid.
            return device;
        }

        try {
            // The device id lookup is isolated, so a failure still leaves an empty did and lets
            // oaid be added.
            device.put("did", DeviceInfo.getDeviceId(context));
        } catch (Exception e) {
            e.printStackTrace();

            try {
                device.put("did", "");
            } catch (JSONException e1) {
                e1.printStackTrace();
                return device;
            }
        }

        try {
            device.put("oaid", DeviceInfo.getOaid(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return device;
    }

    /**
     * 构建 imp JSONObject 对象。
     */
    private static JSONArray buildImp(AdSlot adslot) {
        JSONArray imp = new JSONArray();
        JSONObject imp1 = new JSONObject();

        try {
            imp1.put("id", adslot.posId);

            // 广告位类型映射为竞价请求中的 slottype
            int bidSlotType = 5;
            if (adslot != null) {
                int slotType = adslot.slotType;
                // Slot types 1, 2 and 3 pass through unchanged, 4 keeps the default 5, 5 and 7
                // become 4, and any other value becomes -1. For example, slotType 7 is sent as
                // slottype 4.
                if (slotType == 1) {
                    bidSlotType = 1;
                } else if (slotType == 2) {
                    bidSlotType = 2;
                } else if (slotType == 3) {
                    bidSlotType = 3;
                } else if (slotType != 4) {
                    if (slotType == 5 || slotType == 7) {
                        bidSlotType = 4;
                    } else {
                        bidSlotType = -1;
                    }
                }
            } else {
                bidSlotType = -1;
            }
            imp1.put("slottype", bidSlotType);

            // 广告竞价相关
            JSONObject bidInfo = new JSONObject();
            // 底价
            bidInfo.put("bidfloor", "");
            // Both bidding fields are always sent as empty strings.
            bidInfo.put("bidtype", "");

            imp1.put("bidInfo", bidInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        imp.put(imp1);

        return imp;
    }

}
