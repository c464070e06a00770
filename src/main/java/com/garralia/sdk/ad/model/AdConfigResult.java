package com.garralia.sdk.ad.model;

import com.garralia.sdk.ad.data.model.AdSlot;
import com.garralia.sdk.config.CidConfig;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.interfaces.exception.STTException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mediation server's answer for one request: its code and versions, the code id's settings and
 * the slots to try in order ({@link #slotId} is the current one).
 * <p>
 * The answer is a JSON object: {@code code} ("0" ok, "2000" no fill, "2" none), {@code time},
 * {@code cid}, {@code typename}, {@code lcc} and {@code kw} (cache and keyword versions),
 * {@code cacheable}, {@code config} (see {@link CidConfig}), {@code slottypes} and {@code slots}
 * (see {@link AdSlot#parse}).
 * <p>
 * Note the sense of {@link #isValid()}: true means there is nothing usable.
 */
public final class AdConfigResult {
    /**
     * A failed or missing answer.
     */
    public static final AdConfigResult EMPTY = new AdConfigResult();
    /**
     * No answer yet.
     */
    public static final AdConfigResult NONE = new AdConfigResult();

    public String respCode = "";
    public long serverTime;
    public String cid = "";
    public CidConfig cidConfig = CidConfig.EMPTY;
    public JSONObject rawJson;
    public JSONObject requestJson;
    public String responseJson = "{}";
    public String serverDate = "";
    public String typeName = "";
    public int lccVersion;
    public int kwVersion;
    public boolean cacheable;
    public int slotId;
    public List<Integer> slotTypes;
    public List<AdSlot> slots = new ArrayList<>();

    private AdConfigResult() {
    }

    public AdConfigResult(AdConfigResult other) {
        respCode = other.respCode;
        serverTime = other.serverTime;
        cid = other.cid;
        cidConfig = other.cidConfig;
        rawJson = other.rawJson;
        requestJson = other.requestJson;
        responseJson = other.responseJson;
        serverDate = other.serverDate;
        typeName = other.typeName;
        lccVersion = other.lccVersion;
        kwVersion = other.kwVersion;
        cacheable = other.cacheable;
        slotId = other.slotId;
        slotTypes = other.slotTypes == null ? null : new ArrayList<>(other.slotTypes);
        slots = new ArrayList<>(other.slots);
    }

    public static AdConfigResult parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        AdConfigResult result = new AdConfigResult();
        result.responseJson = text;
        result.respCode = json.optString("code");
        result.serverTime = json.optLong("time");
        result.cid = json.optString("cid");
        result.typeName = json.optString("typename");
        result.lccVersion = json.optInt("lcc");
        result.kwVersion = json.optInt("kw");
        result.cacheable = json.optBoolean("cacheable");
        result.cidConfig = CidConfig.parse(json.optJSONObject("config"));
        JSONArray types = json.optJSONArray("slottypes");
        if (types != null) {
            result.slotTypes = new ArrayList<>();
            for (int i = 0; i < types.length(); i++) {
                result.slotTypes.add(types.getInt(i));
            }
        }
        JSONArray slots = json.optJSONArray("slots");
        if (slots != null) {
            for (int i = 0; i < slots.length(); i++) {
                result.slots.add(AdSlot.parse(slots.getJSONObject(i), i));
            }
        }
        return result;
    }

    /**
     * The config the SDK holds for a request before the server answers: no slots, so
     * {@link #isValid()} is true and nothing is served from it.
     */
    public static AdConfigResult fromRequest(AdRequest request) {
        AdConfigResult result = new AdConfigResult();
        result.cid = request.codeId == null ? "" : request.codeId;
        return result;
    }

    /**
     * True when there is nothing usable: no slot to serve the request from.
     */
    public boolean isValid() {
        return slots.isEmpty();
    }

    public boolean isEmpty() {
        return slots.isEmpty();
    }

    public boolean hasSlotTypes() {
        return slotTypes != null && !slotTypes.isEmpty();
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean hasMultipleSlots() {
        return slots.size() > 1;
    }

    /**
     * The current slot, or null when there is none.
     */
    public AdSlot getCurrentSlot() {
        return slotId >= 0 && slotId < slots.size() ? slots.get(slotId) : null;
    }

    public AdSlot getSlot() throws STTException {
        AdSlot slot = getCurrentSlot();
        if (slot == null) {
            throw new STTException(10001, "no slot");
        }
        return slot;
    }

    public AdSlot getConfig() throws STTException {
        return getSlot();
    }

    public AdSlot getInfo() throws STTException {
        return getSlot();
    }

    public AdSlot getDetail() throws STTException {
        return getSlot();
    }

    /**
     * The network that serves the current slot; 0 when there is none.
     */
    public int getFactoryKey() {
        AdSlot slot = getCurrentSlot();
        return slot == null ? 0 : slot.factoryKey;
    }

    /**
     * False only for the SDK's own bidding API.
     */
    public boolean isSdk() {
        return getFactoryKey() != 901;
    }

    /**
     * The slot a retry with the given number would use, or null when there is no such slot.
     */
    public Object markRetry(int attempt) {
        return attempt >= 0 && attempt < slots.size() ? slots.get(attempt) : null;
    }

    /**
     * Whether loaded feed ads of the current slot may be cached.
     */
    public boolean supportsCache() {
        AdSlot slot = getCurrentSlot();
        return slot != null && slot.cacheTimeout > 0;
    }

    public boolean isFeedList() {
        AdSlot slot = getCurrentSlot();
        return slot != null && slot.slotType == AdType.INFORMATION_FLOW.code;
    }

    public boolean isFeedHandler() {
        AdSlot slot = getCurrentSlot();
        return slot != null && slot.renderType == 1;
    }

    public boolean isFeedController() {
        AdSlot slot = getCurrentSlot();
        return slot != null && slot.renderType == 2;
    }

    @Override
    public String toString() {
        return responseJson;
    }
}
