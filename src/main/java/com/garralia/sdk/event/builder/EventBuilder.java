/*
 * Builds one analytics event as a JSON object and hands it to the registered event sink. The
 * static factories fix the trace id, action, error and optional ad response. Callers chain extra
 * key/value pairs into the inherited appender, then call report(). The sink later calls toJson(),
 * which merges the built fields, the appended extras and, unless skipDeviceInfo is set, device and
 * network fields; the listener only logs the server's reply body when logging is enabled.
 */
package com.garralia.sdk.event.builder;

import android.os.Build;
import android.text.TextUtils;

import com.garralia.sdk.ad.container.FloatPoint;
import com.garralia.sdk.network.NetworkUtils;
import com.garralia.sdk.callback.AdCallback;
import com.garralia.sdk.base.util.AppInfo;
import com.garralia.sdk.base.config.BaseConfig;
import com.garralia.sdk.base.util.DeviceInfo;
import com.garralia.sdk.base.config.ParamAppender;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.debug.AdLogWriter;
import com.garralia.sdk.helper.AdHelper;
import com.garralia.sdk.helper.TagStore;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.ad.click.AdGate;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.event2.EventDispatcher;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventBuilder extends BaseConfig {

    /**
     * Passed with every report; it logs the response or failure body only when SdkConfig has
     * logging on, and it reports every result as handled by returning true.
     */
    final AdCallback listener = new AdCallback() {
        @Override
        public final boolean onResult(Result result) {
            if (SdkConfig.getInstance().logEnabled)
                AdLogWriter.write((String) result.getBody());
            return true;
        }

        // Failures are logged the same way but then left to the base callback's default handling.
        @Override
        public final boolean onFailure(Failure failure) {
            if (SdkConfig.getInstance().logEnabled)
                AdLogWriter.write((String) failure.getBody());
            return super.onFailure(failure);
        }
    };

    private String adId;
    public String traceId;
    private String action;
    public AdResponse request;


    /**
     * Starts as DEFAULT, and create() also maps a null error to DEFAULT, so buildJson can call
     * getCode() and getMessage() without a null check.
     */
    private STTAdError error = STTAdError.DEFAULT;

    private EventBuilder() {
    }

    /**
     * Wraps a bare string in a new STTAdError built with -1, for events that have no ad response,
     * such as global events.
     */
    public static EventBuilder ofCode(String code, String act) {
        STTAdError error = new STTAdError(-1, code);
        return create(error, act, "", null);
    }

    public static EventBuilder ofError(STTAdError error, String act) {
        return create(error, act, "", null);
    }

    /**
     * The response's source kind, or "" when it is empty, is stored in adId; the request must not
     * be null because it is read before create().
     */
    public static EventBuilder ofRequest(String eventAction, AdResponse request) {
        String sk = TextUtils.isEmpty(request.getSourceKind()) ? "" : request.getSourceKind();
        return create(STTAdError.DEFAULT, eventAction, sk, request);
    }

    public static EventBuilder ofErrorRequest(STTAdError error, String eventAction, AdResponse request) {
        String sk = TextUtils.isEmpty(request.getSourceKind()) ? "" : request.getSourceKind();
        return create(error, eventAction, sk, request);
    }

    /**
     * An event tied to an ad reuses that request's requestId as its trace id, so all its events
     * share one id; other events get a fresh random UUID.
     */
    private static EventBuilder create(STTAdError error, String eventAction, String adId, AdResponse request) {
        EventBuilder b = new EventBuilder();
        if (request != null)
            b.traceId = request.request.requestId;
        else
            b.traceId = UUID.randomUUID().toString();
        b.adId = adId;
        b.request = request;
        b.error = error == null ? STTAdError.DEFAULT : error;
        b.action = eventAction;
        return b;
    }

    /**
     * Calls super.append rather than this.append, because the overriding append(String, int) below
     * forwards here and would otherwise recurse forever.
     */
    public final EventBuilder withInt(String key, int val) {
        super.append(key, val);
        return this;
    }

    public final EventBuilder appendText(String key, String val) {
        super.append(key, val);
        return this;
    }

    /**
     * Merges a whole JSON object into the appender; AdEventHandler uses this to pass its per-event
     * extras.
     */
    public final EventBuilder withJson(JSONObject val) {
        super.append(val);
        return this;
    }

    /**
     * Adds the trace id and action first, then the ad fields only when a response is present, then
     * the time, SDK version, error and install id that every event carries.
     */
    private JSONObject buildJson() throws JSONException {
        JSONObject params = new JSONObject();

        params.put("rtid", this.traceId);

        params.put("act", this.action);

        AdResponse request = this.request;

        if (request != null) {
            AdRequest adRequest = request.request;
            // Resets the trace id from the request, which keeps it equal to requestId even if the
            // field was changed after create(); EventReporter reads traceId only after toJson()
            // for this reason.
            this.traceId = adRequest.requestId;

            //this is adtype
            params.put("aty", adRequest.adType.code);
            params.put("clid", adRequest.codeId);
            params.put("cut", adRequest.flags);

            // If the config lookup throws, the "askaty" key is left out and the event is still
            // built.
            params.put("rcut", request.priority);

            try {
                params.put("askaty", request.type.getConfig().name);
            } catch (STTException e) {
            }
            params.put("bak", TagStore.hasPendingRequest(adRequest) ? 1 : 0);
            params.put("fstlch", SdkManager.isSdkReady() ? 1 : 0);

            //add tap position
            if (AdHelper.hasPitFlag(adRequest) && "click".equals(action)) {
                // The tap point is sent only for click events on requests that carry the tap flag,
                // formatted as, for example, "x=12.5,y=40.0".
                FloatPoint p = AdHelper.getPit(adRequest);
                params.put("pit", "x=" + p.x + ",y=" + p.y);
            }

            // The stored click count is read and then removed from TagStore, so each count is
            // reported with one click event only.
            if ("click".equals(action)) {
                params.put("clkt", AdGate.getClickTimes(adRequest));
                TagStore.remove(adRequest, "clkt");
            }

            // "expsid" is moved out of the response into this event, so only the first event built
            // from that response carries it.
            if (request.has("expsid")) {
                params.put("expsid", request.getString("expsid", ""));
                request.remove("expsid");
            }

            try {
                params.put("stid", (request).type.getConfig().typeId);
            } catch (STTException e) {
                e.printStackTrace();
            }
        }

        //time now
        params.put("tme", System.currentTimeMillis());

        params.put("svn", SdkConfig.getInstance().version);

        // add error code
        params.put("ercd", error.getCode());

        params.put("ird", DeviceInfo.getInstallId());

        // add error message
        String ermsg1 = error.getMessage();
        String ermsg2 = error.getMessage2();
        // Joins both messages with "__" when the second one is set: "timeout" and "dns" give
        // "timeout__dns", while an empty second message gives just "timeout".
        params.put("msge", ermsg1 + (!TextUtils.isEmpty(ermsg2) ? "__" + ermsg2 : ""));

        return params;
    }

    /**
     * Only hands the builder over; the JSON is built later by the sink that receives it.
     */
    public final void report() {
        EventDispatcher.dispatch(this, listener);
    }

    /**
     * These overrides send the base class's append calls through the builder's own methods so each
     * call returns this builder for chaining.
     */
    @Override
    public final ParamAppender append(String key, int intParam) {
        return withInt(key, intParam);
    }

    @Override
    public final ParamAppender append(String key, String strParam) {
        return appendText(key, strParam);
    }

    @Override
    public final ParamAppender append(JSONObject param) {
        super.append(param);
        return this;
    }

    /**
     * Returns null when buildJson throws. Each appended extra is copied in as a string and
     * replaces any built field with the same key; a key that cannot be read is skipped.
     */
    public final JSONObject toJson() {
        JSONObject basic = null;
        try {
            basic = buildJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (basic != null) {
            JSONObject extra = getJSONAppender();

            if (extra != null) {
                Iterator<String> iterator = extra.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        basic.put(key, extra.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // When set, the event is returned without the device, app, OS and network fields.
            if (this.skipDeviceInfo) {
                return basic;
            }

            // add device info
            try {

                SdkManager.getAppContext();
                basic.put("did", DeviceInfo.getDeviceId());

                basic.put("apn", SdkManager.getAppContext().getPackageName());
                basic.put("apv", AppInfo.getVersionName(SdkManager.getAppContext()));

                basic.put("brd", Build.BRAND);
                basic.put("pmd", Build.MODEL);

                // Pads short release strings to three parts: "9" becomes "9.0.0" and "8.1" becomes
                // "8.1.0", while "10" and "4.4.4" are kept unchanged.
                String osVersion = Build.VERSION.RELEASE;
                if (osVersion.length() == 1) {
                    osVersion = osVersion + ".0.0";
                }
                if (osVersion.length() == 3) {
                    osVersion = osVersion + ".0";
                }
                basic.put("osn", osVersion);

                // add network
                int networkLevel = NetworkUtils.getNetworkLevel(SdkManager.getAppContext());
                String network = NetworkUtils.describeNetworkLevel(networkLevel);
                basic.put("nwk", network);
            } catch (Exception e) {
                // Any exception stops the remaining device fields, but fields already put stay and
                // the event is still returned.
                e.printStackTrace();
            }
        }

        return basic;
    }

    private boolean skipDeviceInfo = false;

}
