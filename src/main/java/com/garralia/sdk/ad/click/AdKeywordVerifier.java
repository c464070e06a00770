/*
 * Singleton that decides whether an ad may pass, using a per-codeId config made of '#'-separated
 * keywords plus two lists of industry codes. isAllowed takes the config from cacheByKey, or else
 * parses the raw payload that AdKeywordConfigRefresher stored in LocalCache. fetchVerifyPayload
 * and parseConfig are package-level statics so the refresher can pull and parse the server copy.
 * validateByDescAndTitle does the keyword match.
 */
package com.garralia.sdk.ad.click;

import android.text.TextUtils;

import com.garralia.sdk.base.cache.LocalCache;
import com.garralia.sdk.base.util.PayloadCodec;
import com.garralia.sdk.base.net.http.AdNetworkRequest;
import com.garralia.sdk.base.net.http.HttpExecutor;
import com.garralia.sdk.base.net.http.ResponseFuture;
import com.garralia.sdk.ad.model.AdConfigInfo;
import com.garralia.sdk.ad.model.VerifyAdDataInfo;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.helper.AdHelper;
import com.garralia.sdk.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdKeywordVerifier {

    private static volatile AdKeywordVerifier instance;

    private AdKeywordVerifier() {

    }

    /**
     * Double-checked locking: the second check under the class lock stops two threads from each
     * creating an instance, and the volatile field publishes the finished object.
     */
    public static com.garralia.sdk.ad.click.AdKeywordVerifier getInstance() {
        if (instance == null) {
            synchronized (com.garralia.sdk.ad.click.AdKeywordVerifier.class) {
                if (instance == null) {
                    instance = new com.garralia.sdk.ad.click.AdKeywordVerifier();
                }
            }
        }
        return instance;
    }

    /**
     * Configs are keyed by codeId. Entries are filled from LocalCache on first use and replaced by
     * the AdKeywordConfigRefresher refresh.
     */
    Map<String, AdConfigInfo> cacheByKey = new ConcurrentHashMap<>();

    /**
     * Returns true only when a config exists and the rules below let the ad through; a missing
     * config, or any exception, yields false.
     */
    public final boolean isAllowed(VerifyAdDataInfo adDataInfo, AdRequest request) {
        try {
            AdConfigInfo adConfigInfo = null;
            if (cacheByKey.containsKey(request.codeId)) adConfigInfo = cacheByKey.get(request.codeId);
            // On a miss the stored payload is parsed and memoized. If the stored text fails to
            // parse, parseConfig gives null, the ConcurrentHashMap put throws, and the catch
            // returns false.
            if (adConfigInfo == null) {
                String containerKey = AdHelper.getContainerKey(request);
                Logger.debug("AVIFYHLPER", "kwvr enter , " + containerKey);
                String verifyKey = containerKey + "_sttkwvr_cache";
                String verifyStr = LocalCache.getInstance().get(verifyKey);
                Logger.infoFormatted("AVIFYHLPER", "verifyStr %s ", verifyStr);
                if (!TextUtils.isEmpty(verifyStr)) {
                    adConfigInfo = parseConfig(verifyStr);
                    cacheByKey.put(request.codeId, adConfigInfo);
                }
            }

            if (adConfigInfo != null) {
                String lkws = adConfigInfo.name;
                List<String> pri = adConfigInfo.keys;
                List<String> deny = adConfigInfo.values;
                Long industryId = adDataInfo.adIndustryId;

                Logger.infoFormatted("AVIFYHLPER", "PBB info %s lkws %s", adDataInfo.toString(), lkws);
                // Here name holds the keyword string, keys the "pi" codes that reject outright,
                // and values the "di" codes that, per the inline note, act as a whitelist.
                boolean isDeny = true;
                if (industryId == null) {// 没识别出id的情况。
                    if (TextUtils.isEmpty(lkws)) {
                        isDeny = true;
                    } else {
                        isDeny = !validateByDescAndTitle(adDataInfo, lkws);
                        Logger.infoFormatted("AVIFYHLPER", "PBB #1 ID %s", !isDeny);
                    }
                } else {
                    // Each id is zero-padded to five digits and matched both whole and by its
                    // first three digits, so 1234 gives "01234" and "012". An id longer than five
                    // digits keeps every digit, so 123456 gives "123456" and "123".
                    String Istr = String.format("%05d", industryId);
                    String ipstr = Istr.substring(0, 3);
                    Logger.infoFormatted("AVIFYHLPER", "Istr %s, ipstr %s", Istr, ipstr);
                    if (pri != null && pri.size() > 0 && (pri.contains(Istr) || pri.contains(ipstr))) {
                        Logger.debug("AVIFYHLPER", "PBB #2");
                        isDeny = true;
                    } else {
                        // With keywords and a non-empty whitelist, an unlisted code is rejected. A
                        // listed code passes outright when the keyword string contains "FALL", and
                        // otherwise must also match a keyword. With an empty whitelist, the
                        // keyword match alone decides.
                        if (!TextUtils.isEmpty(lkws)) {
                            if (deny != null && deny.size() != 0) {
                                if (!deny.contains(Istr) && !deny.contains(ipstr)) {
                                    Logger.debug("AVIFYHLPER", "PBB #6 ");
                                    isDeny = true;
                                } else {
                                    // 如果在白名单中，且含有 FALL ， 直接放过
                                    if (lkws.contains("FALL")) {
                                        isDeny = false;
                                    } else {// 走关键字逻辑。
                                        isDeny = !validateByDescAndTitle(adDataInfo, lkws);
                                        Logger.infoFormatted("AVIFYHLPER", "PBB #7 isDeny %s ", isDeny);
                                    }
                                }
                            } else {
                                isDeny = !validateByDescAndTitle(adDataInfo, lkws);
                                Logger.infoFormatted("AVIFYHLPER", "PBB #5 r %s", isDeny);
                            }
                        } else if (deny != null && deny.size() != 0) {
                            if (!deny.contains(Istr) && !deny.contains(ipstr)) {
                                isDeny = true;
                            } else {
                                isDeny = false;
                            }
                            Logger.infoFormatted("AVIFYHLPER", "PBB #4 r %s", isDeny);
                        } else {
                            Logger.debug("AVIFYHLPER", "PBB #3");
                            isDeny = true;
                        }

                    }
                }

                return !isDeny;
            }
            return false;
        } catch (Exception e) {
            Logger.debug("AVIFYHLPER", "ib e " + e);
        }
        return false;
    }

    /**
     * Posts the wrapped request parameters to the configured base URL plus "w", waits on
     * future.get() for the reply, and returns it after PayloadCodec.decode. An empty reply or any
     * exception returns null, which parseConfig in turn maps to null.
     */
    static String fetchVerifyPayload(AdRequest request) {
        try {
            ResponseFuture future = ResponseFuture.create();
            String url = SdkConfig.getInstance().endpoint.getBaseUrl() + "w";
            JSONObject params = AdDataServiceImpl.buildRequestParams(SdkManager.getAppContext(), request);
            SdkManager.getAppContext();
            JSONObject body = AdHelper.wrapParams(params);
            Logger.logJson(AdHelper.formatJson(body.toString()), "request u " + url + " , params \u2193");
            HttpExecutor.enqueue(future.request = new AdNetworkRequest(url, body, future, future, (byte) 0));
            String response = (String) future.get();
            if (TextUtils.isEmpty(response)) {
                Logger.debug("AVIFYHLPER", "*empty*");
                return null;
            }
            String decoded = PayloadCodec.decode(response);
            Logger.infoFormatted("AVIFYHLPER", "dr = %s", decoded);
            Logger.logJson(AdHelper.formatJson(decoded), "request from server(" + url + ") \u2193");
            return decoded;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("AVIFYHLPER", "requestCM.onResponse handle exception " + e.getMessage());
            return null;
        }
    }

    /**
     * Maps "lkw" to name and "version" to level (0 when absent). The "pi" array goes to keys and
     * the "di" array to values, each only when present and non-empty. Empty input or malformed
     * JSON returns null. For {"lkw":"a#b","version":3,"pi":["01234"]} the result has name "a#b",
     * level 3 and keys ["01234"], with values left as constructed.
     */
    static com.garralia.sdk.ad.model.AdConfigInfo parseConfig(String verifyStr) {
        if (!TextUtils.isEmpty(verifyStr)) {
            try {
                com.garralia.sdk.ad.model.AdConfigInfo cfg = new com.garralia.sdk.ad.model.AdConfigInfo();
                JSONObject jsonObject = new JSONObject(verifyStr);
                String lkws = jsonObject.optString("lkw");
                int ver = jsonObject.optInt("version");
                cfg.name = lkws;
                cfg.level = ver;
                // has() guards the missing-key case. A "pi" that exists but is not an array makes
                // optJSONArray return null, so length() throws into the catch and the method
                // returns null.
                if (jsonObject.has("pi") && jsonObject.optJSONArray("pi").length() > 0) {
                    JSONArray jarry = jsonObject.getJSONArray("pi");
                    List<String> priList = new ArrayList<>();
                    for (int i = 0; i < jarry.length(); i++) {
                        priList.add(jarry.optString(i));
                    }
                    cfg.keys = priList;
                }
                if (jsonObject.has("di") && jsonObject.optJSONArray("di").length() > 0) {
                    JSONArray jarry = jsonObject.getJSONArray("di");
                    List<String> debList = new ArrayList<>();
                    for (int i = 0; i < jarry.length(); i++) debList.add(jarry.optString(i));
                    cfg.values = debList;
                }
                return cfg;
            } catch (Exception e) {
                Logger.debug("AVIFYHLPER", "err " + e);
            }
        }
        return null;
    }

    /**
     * True as soon as any non-empty '#'-separated keyword is a case-sensitive substring of a
     * non-empty title or description. For "sale##shoe" the empty middle token is skipped, and a
     * title "shoe shop" matches on "shoe".
     */
    private static boolean validateByDescAndTitle(VerifyAdDataInfo adDataInfo, String lcfg) {
        final String title = adDataInfo.title;
        final String descrpt = adDataInfo.desc;
        List<String> kws = Arrays.asList(lcfg.split("#"));
        Logger.infoFormatted("AVIFYHLPER", "DBKW txt %s, desc %s", title, descrpt);
        for (String kw : kws) {
            if (!TextUtils.isEmpty(kw)) {
                if (!TextUtils.isEmpty(title) && title.contains(kw)) {
                    return true;
                }
                if (!TextUtils.isEmpty(descrpt) && descrpt.contains(kw)) {
                    return true;
                }
            }
        }
        return false;
    }

}
