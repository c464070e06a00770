/*
 * Fetches per-slot ad configuration for each AdRequest. requestVerify first answers from a cached
 * server response or from a default built from the request, and then calls requestFromServer on
 * every path. The server reply is decrypted and classified by parseResponse. It is written back to
 * LocalCache with a TTL, its CidConfig goes into the configs map that loadSettings reads, and
 * stored version stamps are compared to trigger cache stamping and keyword refreshes. The cached
 * argument to requestFromServer keeps the callback from getting a second result after an immediate
 * answer. start must run first, because it fills enabledSlotTypes and creates cacheStore.
 */
package com.garralia.sdk.ad.click;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.garralia.sdk.service.AdErrorMapper;
import com.garralia.sdk.service.ServiceBase;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.ad.model.AdConfigResult;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.base.cache.LocalCache;
import com.garralia.sdk.log.Logger;
import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.base.net.NetworkResponse;
import com.garralia.sdk.base.net.error.ImageError;
import com.garralia.sdk.base.net.http.AdNetworkRequest;
import com.garralia.sdk.base.net.http.DateParser;
import com.garralia.sdk.base.net.http.HttpExecutor;
import com.garralia.sdk.base.storage.CacheProvider;
import com.garralia.sdk.thread.ThreadPool;
import com.garralia.sdk.callback.AdCallback;
import com.garralia.sdk.base.util.AppInfo;
import com.garralia.sdk.base.util.DeviceInfo;
import com.garralia.sdk.base.util.PayloadCodec;
import com.garralia.sdk.base.util.TimeUtil;
import com.garralia.sdk.config.CidConfig;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.helper.AdHelper;
import com.garralia.sdk.helper.StringHelper;
import com.garralia.sdk.interfaces.STTAdError;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.interfaces.exception.STTRuntimeException;
import com.garralia.sdk.ads.factory.AdFactory;
import com.garralia.sdk.ads.factory.AdHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDataServiceImpl extends ServiceBase implements AdInfoProvider {

    private static final String TAG = "IDSVSIMPL";

    /**
     * start appends "_" plus the SDK version to this prefix.
     */
    String cidKeyPrefix = "iit_cid";
    Map<Integer, String> errorMessages = new HashMap<>();
    /**
     * Created only in start; for SPLASH requests it maps a codeId to the
     * System.currentTimeMillis() of the last cache write, so a splash response arriving before
     * start would fail here.
     */
    CacheProvider cacheStore;

    /**
     * Keyed by request.codeId and written only by storeConfig. It is a concurrent map, so the
     * response callback's puts and the loadSettings gets need no extra locking.
     */
    final Map<String, CidConfig> configs = new ConcurrentHashMap<>();
    /**
     * Filled by start with SPLASH; shouldCache answers true for any adType listed here.
     */
    final List<AdType> enabledSlotTypes = new ArrayList<>();
    private String pendingToken = "";

    public AdDataServiceImpl() {
        super(AdDataServiceImpl.class);
    }

    /**
     * Posts the encrypted request params and handles the reply in onLoad or onError. cached
     * decides whether those callbacks reach the caller: null or a result whose isValid() is true
     * lets them through, and any other value silences them because the caller was already
     * answered.
     */
    private void requestFromServer(
            final AdRequest request,
            final AdCallback callback,
            final AdConfigResult cached) {

        Logger.debug(TAG, "REQADSVRETR");

        final JSONObject prms = buildRequestParams(SdkManager.getAppContext(), request);//封装请求参数

        String url = SdkConfig.getInstance().serverUrlProvider.getUrl();

        Logger.logJson(AdHelper.formatJson(prms.toString()), "IDS requrl = " + url + " , prms \u2193");

        final JSONObject REQUEST_JS = AdHelper.encryptJson(prms);//加密

        // A mutable holder, because parseNetworkResponse and onLoad live in separate anonymous
        // classes and can only share an effectively final local.
        final AtomicReference<String> responseDate = new AtomicReference<>();

        final AdNetworkRequest requestAdVerify = new AdNetworkRequest(url, REQUEST_JS,
                new ImageCallbacks.ImageLoadListener() {

                    @Override
                    public void onLoad(Object o) {
                        String response = (String) o;
                        logCall(AdDataServiceImpl.class, "RSTSERVDTA.ONRES ETR");

                        final Pair<AdConfigResult, AdCallback.Failure> parsedPair = parseResponse(request, response);
                        final AdConfigResult fresh = parsedPair.first;
                        final AdCallback.Failure failure = parsedPair.second;

                        // Trace from requestVerify: on the cache-hit path cached.isValid() is
                        // false, so this is false and no second result is sent. On the
                        // force-reload path cached is null, so it is true.
                        final boolean initiateCb = cached == null || cached.isValid();

                        // When isValid() is true on the parsed result, nothing is cached or
                        // stored. Only a non-null failure is reported, under the initiateCb rule,
                        // before returning.
                        if (fresh.isValid()) {

                            if (failure != null) {
                                if (initiateCb) {
                                    callback.onFailure(failure);
                                }
                            }

                            return;
                        }

                        // Attaches the plaintext request params, not the encrypted body.
                        fresh.rawJson = prms;

                        final AdRequest finalRequest = request;
                        final AdConfigResult finalResult = fresh;

                        // 广告返回，判断版本号
                        // ①当前缓存的版本号
                        // ②本次从服务器返回的版本号
                        String key = AdHelper.getContainerKey(finalRequest);
                        Logger.debug("CQRTAG", "tucc etr ,cid = " + key);
                        // The stored value under this key is the lccVersion of the previous reply.
                        // Example: stored "3" with a reply carrying 4 stamps both _cckmp keys,
                        // calls isReady, and then stores "4". An empty stored value only stores
                        // the new version.
                        key = key + "_ccmp_vvv";
                        try {
                            String lcl = LocalCache.getInstance().getLong2(key);
                            // 取出本地返回的lcclmp，判断lccverxion的版本
                            int sdi = finalResult.lccVersion;
                            Logger.debug("CQRTAG", "tucc lcclmp = " + lcl + ", svrlccmap = " + sdi);
                            // Integer.valueOf on non-numeric stored text throws. The outer catch
                            // then skips writing the new version as well.
                            if (!TextUtils.isEmpty(lcl) && sdi != Integer.valueOf(lcl)) {
                                // 版本不一致时，移除缓存
                                String cid = AdHelper.getContainerKey(finalRequest);
                                Logger.debug("CQRTAG", "rvve cclmp etr , cid = " + cid);
                                String cl_key = cid + "_cckmp";
                                String cl_timeKey = cid + "_cckmp_tme";
                                LocalCache.getInstance().stampNow(cl_key);
                                LocalCache.getInstance().stampNow(cl_timeKey);

                                try {
                                    // If the AdViewProvider lookup throws, the exception is only
                                    // printed and the new version is still written below.
                                    AdViewProvider adv = (AdViewProvider) ServiceRegistry.getRequiredService(AdViewProvider.class);
                                    adv.isReady(finalRequest);
                                } catch (STTException e) {
                                    e.printStackTrace();
                                }
                            }
                            // 缓存版本号,覆盖原有的
                            LocalCache.getInstance().putString(key, String.valueOf(sdi));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Logger.debug(TAG, "udt etr");

                        boolean updateHere = false;

                        // Information-flow slots are not in enabledSlotTypes, so their reply is
                        // cached only when the result itself reports isCacheable().
                        if (request.adType == AdType.INFORMATION_FLOW) {
                            updateHere = fresh.isCacheable();
                        }

                        fresh.serverDate = responseDate.get();

                        final CidConfig settings = fresh.cidConfig;

                        // Runs before the cache decision, so the in-memory config is updated even
                        // when the response text is not cached.
                        storeConfig(request, settings);

                        if (shouldCache(request) || updateHere) {

                            final String keyCache = AdHelper.getContainerKey(request);
                            boolean shouldUpdateCache = true;
                            final int verifyCacheTime = settings.timeTag;

                            // A timeTag between 1 and 59 skips rewriting the cached text and only
                            // stamps the key. Example: timeTag 0 gives a TTL of 86400, timeTag 30
                            // stamps only, and timeTag 120 gives a TTL of 120.
                            if (verifyCacheTime > 0 && verifyCacheTime < 60) {
                                shouldUpdateCache = false;
                            }

                            Logger.info(TAG, "hvct = " + shouldUpdateCache + " , cetme = " + settings.timeTag);

                            if (shouldUpdateCache) {
                                int effectiveTime = verifyCacheTime <= 0 ? 86400 : verifyCacheTime;
                                Logger.info(TAG, "udt che = " + effectiveTime);
                                LocalCache.getInstance().stampNow(keyCache);
                                if (effectiveTime > 0) {
                                    // Stores the raw encrypted response, which loadCachedConfig
                                    // later feeds back through parseResponse.
                                    LocalCache.getInstance().putStringWithTtl(keyCache, response, effectiveTime);
                                } else {
                                    LocalCache.getInstance().putString(keyCache, response);
                                }
                                Logger.debug(TAG, "udt che(:" + keyCache + ")");
                                if (request.adType == AdType.SPLASH) {
                                    cacheStore.putLong(request.codeId, System.currentTimeMillis());
                                }
                            } else {
                                Logger.info(TAG, "olrve che");
                                LocalCache.getInstance().stampNow(keyCache);
                            }
                        }

                        // Caching happens before dispatch, so a callback that reads the cache sees
                        // the new data.
                        if (initiateCb) {
                            logCall(AdDataServiceImpl.class, "RSTSERVDTA IKESUCE CB");
                            dispatchResult(request, callback, fresh);
                        }

                        AdConfigResult result = fresh;
                        CidConfig m_config = result.cidConfig;

                        // The keyword-version check runs only when the config's backupCount is
                        // above 2.
                        if (m_config != null && m_config.backupCount > 2) {
                            final AdKeywordVerifier verifier = AdKeywordVerifier.getInstance();

                            final AdRequest request2 = request;

                            try {
                                final String codeId = AdHelper.getContainerKey(request2);
                                String TAG2 = "AVIFYHLPER";
                                Logger.debug(TAG2, "tryUpdateAdVerifyCache() enter ,codeId = " + codeId);

                                String receivedVersionKey = codeId + "_sttkw_version";

                                String receivedVersion = LocalCache.getInstance().getLong2(receivedVersionKey);
                                int serverVersion = finalResult.kwVersion;
                                Logger.debug(TAG2, "tryUpdateAdVerifyCache lastKW = " + receivedVersion
                                        + ", serverKW= " + serverVersion);

                                // A negative kwVersion stamps the _sttkwvr_cache key and drops the
                                // verifier's entry. That entry is keyed by request.codeId, not by
                                // the container key.
                                if (serverVersion < 0) {
                                    // 处理标签版本异常
                                    String codeId2 = AdHelper.getContainerKey(request2);
                                    Logger.debug(TAG2, "removeKWCache enter , codeId = " + codeId2);
                                    final String keyRemove = codeId2 + "_sttkwvr_cache";
                                    LocalCache.getInstance().stampNow(keyRemove);
                                    if (verifier.cacheByKey.containsKey(request2.codeId)) {
                                        verifier.cacheByKey.remove(request2.codeId);
                                    }
                                } else {
                                    // A missing stored version, or one that differs from
                                    // kwVersion, starts an AdKeywordConfigRefresher on the cached
                                    // thread pool. Matching versions do nothing.
                                    if (!TextUtils.isEmpty(receivedVersion)) {
                                        int lastVersion = Integer.valueOf(receivedVersion);
                                        if (serverVersion != lastVersion) {
                                            ThreadPool.executeCached(new AdKeywordConfigRefresher(verifier, request2));
                                        }
                                    } else {
                                        // 不存在的话，更新标签缓存
                                        ThreadPool.executeCached(new AdKeywordConfigRefresher(verifier, request2));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new ImageCallbacks.ErrorListener() {

                    @Override
                    public void onError(ImageError error) {

                        error.recycle();
                        logCall(AdDataServiceImpl.class, "LDADTA.ONERRRES ETR");

                        // The same gate as in onLoad, so a transport error is not reported after
                        // an immediate cached or default answer.
                        final boolean initiateCb = cached == null || cached.isValid();

                        if (initiateCb) {
                            callback.onError(error, "");
                        }
                    }

                }, (byte) 0) {

            // Copies the response Date header into this request's date holder. onLoad then
            // attaches that value to the parsed result.
            @Override
            public ImageCallbacks<String> parseNetworkResponse(NetworkResponse response) {

                String dateStr;

                if (response != null && response.headers != null) {

                    dateStr = response.headers.get("Date");

                    // Headers without a Date leave the holder unset, so serverDate becomes null in
                    // onLoad.
                    if (!TextUtils.isEmpty(dateStr)) {
                        long date = DateParser.parse(dateStr);
                        responseDate.set(TimeUtil.formatDate(date));
                        Logger.debug(TAG, "SVRDATE = " + responseDate.get());
                    }

                }

                return super.parseNetworkResponse(response);
            }

        };

        HttpExecutor.execute(requestAdVerify);//执行请求
    }

    /**
     * True when the ad type is listed in enabledSlotTypes or the request carries the esp flag. For
     * example, a SPLASH request qualifies once start has run.
     */
    private boolean shouldCache(final AdRequest request) {

        if (request != null && enabledSlotTypes.contains(request.adType)) {
            return true;
        }

        if (request.hasEspFlag()) {
            return true;
        }

        return false;
    }

    /**
     * Wraps the config into an AdResponse tied to the callback and delivers it as a success,
     * synchronously on the calling thread.
     */
    private static void dispatchResult(
            final AdRequest request,
            final AdCallback callback,
            final AdConfigResult result) {
        AdResponse response = AdResponse.create(request, result, callback);
        AdCallback.Result actualResult = AdCallback.Result.success(response);
        callback.onResult(actualResult);
    }

    /**
     * Must precede any request, because shouldCache and the splash timestamp write depend on the
     * state set here.
     */
    @Override
    public void start(final Context context) {
        super.start(context);

        cidKeyPrefix = cidKeyPrefix + "_" + SdkConfig.getInstance().version;

        enabledSlotTypes.add(AdType.SPLASH);

        cacheStore = CacheProvider.create(context, "splash_code_id_list");

    }

    /**
     * Returns AdConfigResult.EMPTY when the request is not cacheable, when no text is stored under
     * its container key, or on any exception. Otherwise it returns the parsed result and drops the
     * failure part of the pair.
     */
    private AdConfigResult loadCachedConfig(final AdRequest request) {

        try {

            boolean isCached = shouldCache(request);

            if (!isCached) {
                return AdConfigResult.EMPTY;
            }

            final String tucltchlyt = AdHelper.getContainerKey(request);
            Logger.debug(TAG, "tuck = " + tucltchlyt);
            String cachedData = LocalCache.getInstance().getLong2(tucltchlyt);

            if (TextUtils.isEmpty(cachedData)) {
                Logger.debug(TAG, "cchdta ntfond(" + tucltchlyt + ")");
                return AdConfigResult.EMPTY;
            }

            if (TextUtils.isEmpty(cachedData)) {
                logCall(AdDataServiceImpl.class, "che dtapvidernull");
                return AdConfigResult.EMPTY;
            }

            // Parsing has side effects: a stored reply whose respCode is "2" stamps the container
            // key again.
            return parseResponse(request, cachedData).first;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return AdConfigResult.EMPTY;
    }

    /**
     * Answers immediately from the cache or from a default when it can, and always follows with a
     * server request. Throws STTRuntimeException for a null request.
     */
    @Override
    public void requestVerify(
            final AdRequest request,
            final AdCallback callback) {

        if (request == null) {
            throw new STTRuntimeException("ADRENULL");
        }

        final String str = request.toString();
        logCall(AdDataServiceImpl.class, "LADDATA ETR , " + str);

        AdResponse response = AdResponse.fromRequest(request);
        // getService may yield null when no AdRecordStore is registered, and in that case marking
        // is skipped.
        AdRecordStore tracker = ServiceRegistry.getService(AdRecordStore.class);
        if (tracker != null) {
            tracker.markDisplayed(response);
        }

        // Retrieve from local cache

        boolean isCached = shouldCache(request);//广告是否可缓存
        final AdConfigResult localResult = loadCachedConfig(request);//从缓存中提取广告
        boolean emptyVerifyResult = !localResult.isValid();//判断result是否合法
        // True when hasSlotTypes() is true or slotTypes is merely non-null, even if it is empty.
        boolean hasVerifyResult = localResult.hasSlotTypes() || localResult.slotTypes != null;
        boolean isUseCache = SdkConfig.getInstance().serverConfig.cacheEnabled;//是否缓存
        boolean isForceRs = SdkConfig.getInstance().serverConfig.forceReload;

        Logger.debug(TAG, String.format("isc = %s , ioc = %s , vdr = %s, iuc = %s , ifrs = %s , cmsize = %s",
                isCached, emptyVerifyResult, hasVerifyResult, isUseCache, isForceRs, configs.size()));

        // The cached path needs all three conditions: isValid() false on the cached result, slot
        // types present, and cacheEnabled in the server config. It dispatches at once and passes
        // the cached result so the refresh stays silent.
        if (emptyVerifyResult && hasVerifyResult && isUseCache) {

            logCall(AdDataServiceImpl.class, "caheht");

            final CidConfig settings = localResult.cidConfig;

            storeConfig(request, settings);//保存广告配置
            dispatchResult(request, callback, localResult);//派发广告
            requestFromServer(request, callback, localResult);//从服务器请求
            return;
        }

        // forceReload skips the default result, so only the server reply reaches the callback.
        if (isForceRs) {
            requestFromServer(request, callback, null);
            return;
        }

        final AdConfigResult empty = AdConfigResult.fromRequest(request);

        Logger.debug(TAG, "CRCID = " + request.codeId + " , DLTCID = " + empty.cid);

        // The default is dispatched only when its isValid() is false. Passing it on to
        // requestFromServer then silences the server reply, and otherwise the reply is the only
        // answer.
        if (!empty.isValid()) {
            Logger.debug(TAG, "RSTWTHDLT ADCFG");
            dispatchResult(request, callback, empty);
        }

        requestFromServer(request, callback, empty);

    }

    /**
     * Shared by network replies and cached text. The first element is EMPTY on every failure, and
     * the second is null only for respCode "0". Failure codes: empty input 10002, a decrypted
     * result that is blank or "{}" 10003, JSONException 10004, STTException 10003, any other
     * exception 10005.
     */
    private static Pair<AdConfigResult, AdCallback.Failure> parseResponse(
            final AdRequest request,
            final String result) {

        try {

            logCall(AdDataServiceImpl.class, "hleres etr");

            AdConfigResult response = null;

            if (TextUtils.isEmpty(result)) {
                Logger.debug(TAG, "resp is ety");
                return new Pair<>(AdConfigResult.EMPTY, AdCallback.Failure.create(10002, "无广告"));
            }

            String gsKeyResult = PayloadCodec.decrypt(result);
            String logUrl = SdkConfig.getInstance().serverUrlProvider.getUrl();
            Logger.logJson(gsKeyResult, "-- aesresp dede relt = " + logUrl);

            if (StringHelper.isBlank(gsKeyResult) || gsKeyResult.equals("{}")) {
                logCall(AdDataServiceImpl.class, "ded rul is epy");
                return new Pair<>(AdConfigResult.EMPTY, AdCallback.Failure.create(10003, "无广告"));
            }

            response = AdConfigResult.parse(gsKeyResult);
            String phaseName = String.format("prse dcre resp %s ", "success");
            Logger.debug(TAG, phaseName);

            String respCode = response.respCode;

            if ("0".equals(respCode)) {

                boolean isStored = response.hasSlotTypes();
                String type = request.adType + "";

                String fmt2 = "issre = %s , iuc = true , ctreqaty = %s, ccevildtme = %s";
                String str2 = String.format(fmt2, isStored, type, response.serverTime);
                Logger.debug(TAG, str2);

                AdConfigResult modelResp = response;
                return new Pair<>(modelResp, null);
            }

            // Code "2000" takes its code and message from AdErrorMapper entry -2 instead of a
            // fixed value.
            if ("2000".equals(respCode)) {
                AdErrorMapper mapper = AdErrorMapper.getInstance();
                STTAdError error = mapper.getError(-2);
                int code = error.getCode();
                String message = error.getMessage();
                AdCallback.Failure failed = AdCallback.Failure.create(code, message);
                AdConfigResult modelResp = AdConfigResult.EMPTY;
                return new Pair<>(modelResp, failed);
            }

            // Code "2" also stamps the container key before failing with 10000. Any other code
            // fails with 10000 and no stamp.
            if ("2".equals(respCode)) {
                String codeId = AdHelper.getContainerKey(request);
                LocalCache.getInstance().stampNow(codeId);
                AdConfigResult modelResp = AdConfigResult.EMPTY;
                AdCallback.Failure failed = AdCallback.Failure.create(10000, "无广告");
                return new Pair<>(modelResp, failed);
            }

            AdConfigResult modelResp = AdConfigResult.EMPTY;
            AdCallback.Failure failed = AdCallback.Failure.create(10000, "无广告");
            return new Pair<>(modelResp, failed);

        } catch (JSONException e) {
            Logger.debug(TAG, "hdlresp msg1 = " + Log.getStackTraceString(e));
            e.printStackTrace();
            return new Pair<>(AdConfigResult.EMPTY, AdCallback.Failure.create(10004, "无广告"));
        } catch (STTException e) {
            Logger.debug(TAG, "hdlresp msg2 = " + Log.getStackTraceString(e));
            e.printStackTrace();
            return new Pair<>(AdConfigResult.EMPTY, AdCallback.Failure.create(10003, "无广告"));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "hdlresp msg3 = " + Log.getStackTraceString(e));
            return new Pair<>(AdConfigResult.EMPTY, AdCallback.Failure.create(10005, "无广告"));
        }
    }

    /**
     * Reads only the local cache and never contacts the server, with the same EMPTY cases as
     * loadCachedConfig.
     */
    @Override
    public AdConfigResult getVerifyRequest(final AdRequest request) {
        return loadCachedConfig(request);
    }

    /**
     * Never returns null; an unknown codeId yields CidConfig.EMPTY.
     */
    @Override
    public CidConfig loadSettings(String key) {
        CidConfig config = configs.get(key);
        if (config == null) {
            return CidConfig.EMPTY;
        }
        return config;
    }

    /**
     * An empty config is not stored, so it never overwrites a config saved earlier for the same
     * codeId.
     */
    private void storeConfig(final AdRequest request, final CidConfig settings) {

        if (!settings.isEmptyConfig()) {
            configs.put(request.codeId, settings);
            Logger.info(TAG, "putinmap cid = " + request.codeId);
            logConfigs();
        } else {
            Logger.info(TAG, "psdataemty cid = " + request.codeId);
        }
    }

    /**
     * Logs only the stored codeIds, and only when logging is enabled and the map is non-empty.
     */
    private void logConfigs() {
        if (SdkConfig.getInstance().logEnabled) {

            final boolean hasConfig = configs.size() > 0;

            if (!hasConfig) {
                return;
            }

            Logger.debug(TAG, "dcidcfg etr");
            for (Map.Entry<String, CidConfig> entry : configs.entrySet()) {
                String keyString = entry.getKey();
                Logger.debug(TAG, "cid = " + keyString);
            }
        }
    }

    @Override
    public AdHandler createView(final AdResponse model) {

        return AdFactory.getDefault().create(model);
    }

    /**
     * Builds the plaintext JSON body, which requestFromServer encrypts before sending. A
     * JSONException is printed and the object filled so far is returned. For SPLASH requests,
     * splch is 1 when SdkManager reports a valid session and 0 otherwise.
     */
    public static JSONObject buildRequestParams(Context context, AdRequest emap) {

        JSONObject map1 = new JSONObject();

        try {

            map1.put("rtid", emap.requestId);
            map1.put("clid", emap.codeId);
            String u_svsn = SdkConfig.getInstance().version;
            map1.put("svn", u_svsn);
            map1.put("aty", emap.adType.code);
            map1.put("apn", context.getPackageName());
            map1.put("did", DeviceInfo.getDeviceId());
            map1.put("brd", Build.BRAND);
            map1.put("pmd", Build.MODEL);
            int debuggable = AdHelper.isDebuggable(context) ? 1 : 0;
            map1.put("dbg", debuggable);
            map1.put("osn", DeviceInfo.getOsName());

            String dlngo = DeviceInfo.getRegion();
            map1.put("ird", dlngo);
            map1.put("apv", AppInfo.getVersionName(context));

            if (emap.adType == AdType.SPLASH) {
                boolean hasFrg = SdkManager.isSessionValid();
                map1.put("splch", hasFrg ? 1 : 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map1;
    }
}
