package com.garralia.sdk.ad.data.model;

import org.json.JSONObject;

/**
 * One slot of a mediation answer: which network serves the request (its factory key) and with what
 * ids and limits.
 */
public final class AdSlot {
    /**
     * 100 GDT, 101 CSJ, 201 JD, 901 the SDK's own bidding API.
     */
    public int factoryKey;
    public String appId = "";
    public String posId = "";
    /**
     * The network's second id for this slot.
     */
    public String loadCount = "";
    public String adSize = "";
    public String placementId = "";
    public String requestUrl = "";
    public int slotType;
    public int slotId;
    /**
     * 1: a self-rendered feed loader, 2: a feed controller.
     */
    public int renderType;
    public int requestCount = 1;
    public int cacheTimeout;
    public int videoExposureLimit = 1;
    public int imageWidth;
    public int imageHeight;
    public long startTime;
    public String name = "";
    public int typeId;
    public int sourceId;
    public int action;

    public static AdSlot parse(JSONObject json, int index) {
        AdSlot slot = new AdSlot();
        slot.slotId = index;
        slot.factoryKey = json.optInt("factory");
        slot.appId = json.optString("appid");
        slot.posId = json.optString("posid");
        slot.loadCount = json.optString("posid2");
        slot.adSize = json.optString("size");
        slot.placementId = json.optString("placementid");
        slot.requestUrl = json.optString("requrl");
        slot.slotType = json.optInt("slottype");
        slot.renderType = json.optInt("render");
        slot.requestCount = json.optInt("reqcount", 1);
        slot.cacheTimeout = json.optInt("cachetime");
        slot.videoExposureLimit = json.optInt("videoexposures", 1);
        slot.imageWidth = json.optInt("imgw");
        slot.imageHeight = json.optInt("imgh");
        slot.name = json.optString("name");
        slot.typeId = json.optInt("typeid");
        slot.sourceId = json.optInt("sourceid");
        slot.action = json.optInt("action");
        slot.startTime = System.currentTimeMillis();
        return slot;
    }

    @Override
    public String toString() {
        return "AdSlot{factory=" + factoryKey + ", posId=" + posId + ", slotId=" + slotId + "}";
    }
}
