/*
 * Loads and caches a browser's injected scripts, a domain-to-code table and a region-name table in
 * one process-wide object. Each script and the domain table prefer an updated copy under the app's
 * files directory and fall back to the bundled asset at the same relative path. Getters load
 * lazily and cache only on success, so a failed read returns null or a partial result and is
 * retried on the next call. A refresh through getInstance builds a new object that loads the
 * domain table and all three scripts at once. clearInstance drops the cached object, so the next
 * getInstance starts with empty fields.
 */
package com.solsatra.qpbrowser.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CleanupUtils {
    /**
     * Static and shared by every instance; each construction replaces it with the latest context
     * passed in, and every loader reads its files and assets through it.
     */
    private static Context appContext = null;
    private static CleanupUtils instance = null;
    private HashMap<String, String> domainCodes = null;
    /**
     * Each script field stays null until its file has been read and decoded without an exception.
     */
    private String eScript = null;
    private String zScript = null;
    private String lScript = null;
    private Map<String, String> regionCodes = null;

    private CleanupUtils(Context context, boolean isRefresh) {
        appContext = context;
        // When refreshing, all loading happens here, before getInstance stores the object; a plain
        // construction leaves every field null for the getters to fill later.
        if (isRefresh) {
            getDomainCodes();
            this.eScript = getEScript();
            this.zScript = getZScript();
            this.lScript = getLScript();
            instance = null;
        }
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Never refreshes, so it reuses the cached object and builds a new one only when none exists
     * yet or after clearInstance.
     */
    public static synchronized CleanupUtils getInstance(Context context) {
        CleanupUtils instance2;
        synchronized (CleanupUtils.class) {
            instance2 = getInstance(context, false);
        }
        return instance2;
    }

    /**
     * A refresh always replaces the cached object even when one exists; the class lock keeps two
     * threads from both building an instance at the same moment.
     */
    public static synchronized CleanupUtils getInstance(Context context, boolean isRefresh) {
        synchronized (CleanupUtils.class) {
            if (isRefresh || instance == null) {
                instance = new CleanupUtils(context, isRefresh);
            }
        }
        return instance;
    }

    /**
     * True before the first getInstance call and after clearInstance.
     */
    public static boolean isCleared() {
        return instance == null;
    }

    // Prefers a copy in the files dir and falls back to the bundled asset.
    public String getEScript() {
        // A failed read leaves the field null, so this returns null and tries the file again on
        // the next call.
        if (this.eScript == null) {
            try {
                File file = new File(appContext.getFilesDir() + "/home/e.js");
                InputStream is = !file.exists() ? appContext.getAssets().open("home/e.js") : new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                while (true) {
                    int len = is.read(buf);
                    if (len == -1) {
                        break;
                    }
                    bos.write(buf, 0, len);
                }
                bos.close();
                is.close();
                // Bytes are decoded only after the whole stream is read, so a UTF-8 character
                // split across two 1024-byte chunks still decodes intact.
                this.eScript = new String(bos.toByteArray(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.eScript;
    }

    public HashMap<String, String> getDomainCodes() {
        if (this.domainCodes == null) {
            // The map is cached only after a full parse, so a read or parse error is retried on the
            // next call.
            HashMap<String, String> codes = new HashMap<>();
            try {
                File file = new File(appContext.getFilesDir() + "/hot/filter.txt");
                InputStream is = !file.exists() ? appContext.getAssets().open("hot/filter.txt") : new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                while (true) {
                    int len = is.read(buf);
                    if (len == -1) {
                        break;
                    }
                    bos.write(buf, 0, len);
                }
                bos.close();
                is.close();
                // The file is decoded as GBK and must be a JSON object whose sites array holds
                // objects with string fields domain and code; a missing field throws and takes the
                // partial-return path below.
                JSONArray array = new JSONObject(new String(bos.toByteArray(), "GBK")).getJSONArray("sites");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    // A repeated domain keeps the code from its last entry.
                    codes.put(jo.getString("domain"), jo.getString("code"));
                }
                this.domainCodes = codes;
            } catch (Exception e) {
                // Whatever entries were added before the failure are returned but not cached.
                e.printStackTrace();
                return codes;
            }
        }
        return this.domainCodes;
    }

    /**
     * Same lookup order, UTF-8 decoding and retry-on-failure caching as getEScript, applied to
     * home/l.js.
     */
    public String getLScript() {
        if (this.lScript == null) {
            try {
                File file = new File(appContext.getFilesDir() + "/home/l.js");
                InputStream is = !file.exists() ? appContext.getAssets().open("home/l.js") : new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                while (true) {
                    int len = is.read(buf);
                    if (len == -1) {
                        break;
                    }
                    bos.write(buf, 0, len);
                }
                bos.close();
                is.close();
                this.lScript = new String(bos.toByteArray(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.lScript;
    }

    // The first half of the list holds full names, the second half the matching short names.
    public Map<String, String> getRegionCodes() {
        if (this.regionCodes == null) {
            // The map is cached before it is filled, so it is never rebuilt even if filling stops
            // early; LinkedHashMap keeps the entries in list order.
            this.regionCodes = new LinkedHashMap<>();
            try {
                String[] regionCodesArray = "阿克塞哈萨克族自治,巴里坤哈萨克自治,巴马瑶族自治,白沙黎族自治,保亭黎族苗族自治,北川羌族自治,本溪满族自治,沧源佤族自治,察布查尔锡伯自治,昌江黎族自治,长白朝鲜族自治,长阳土家族自治,城步苗族自治,大厂回族自治,大化瑶族自治,大通回族土族自治,道真仡佬族苗族自治,东乡族自治,都安瑶族自治,杜尔伯特蒙古族自治,峨边彝族自治,峨山彝族自治,丰宁满族自治,阜新蒙古族自治,富川瑶族自治,耿马傣族佤族自治,恭城瑶族自治,贡山独龙族怒族自治,关岭布依族苗族自治,和布克赛尔蒙古自治,河口瑶族自治,河南蒙古族自治,互助土族自治,化隆回族自治,环江毛南族自治,桓仁满族自治,积石山保安族东乡族撒拉族自治,江城哈尼族彝族自治,江华瑶族自治,金平苗族瑶族傣族自治,金秀瑶族自治,景东彝族自治,景谷傣族彝族自治,景宁畲族自治,靖州苗族侗族自治,喀喇沁左翼蒙古族自治,宽城满族自治,宽甸满族自治,兰坪白族普米族自治,澜沧拉祜族自治,乐东黎族自治,连南瑶族自治,连山壮族瑶族自治,陵水黎族自治,龙胜各族自治,隆林各族自治,禄劝彝族苗族自治,罗城仫佬族自治,麻阳苗族自治,马边彝族自治,门源回族自治,孟村回族自治,孟连傣族拉祜族佤族自治,民和回族土族自治,墨江哈尼族自治,木垒哈萨克自治,木里藏族自治,南涧彝族自治,宁洱哈尼族彝族自治,宁蒗彝族自治,彭水苗族土家族自治,屏边苗族自治,前郭尔罗斯蒙古族自治,青龙满族自治,清原满族自治,琼中黎族苗族自治,融水苗族自治,乳源瑶族自治,三都水族自治,三江侗族自治,石林彝族自治,石柱土家族自治,双江拉祜族佤族布朗族傣族自治,松桃苗族自治,肃北蒙古族自治,肃南裕固族自治,塔什库尔干塔吉克自治,天祝藏族自治,通道侗族自治,威宁彝族回族苗族自治,巍山彝族回族自治,围场满族蒙古族自治,维西傈僳族自治,五峰土家族自治,务川仡佬族苗族自治,西盟佤族自治,新宾满族自治,新晃侗族自治,新平彝族傣族自治,秀山土家族苗族自治,岫岩满族自治,寻甸回族彝族自治,循化撒拉族自治,焉耆回族自治,沿河土家族自治,漾濞彝族自治,伊通满族自治,印江土家族苗族自治,酉阳土家族苗族自治,玉龙纳西族自治,玉屏侗族自治,元江哈尼族彝族傣族自治,张家川回族自治,镇宁布依族苗族自治,镇沅彝族哈尼族拉祜族自治,芷江侗族自治,紫云苗族布依族自治,阿克塞,巴里坤,巴马,白沙,保亭,北川,本溪,沧源,察布查尔,昌江,长白,长阳,城步,大厂,大化,大通,道真,东乡,都安,杜尔伯特,峨边,峨山,丰宁,阜新,富川,耿马,恭城,贡山,关岭,和布克赛尔,河口,河南,互助,化隆,环江,桓仁,积石山,江城,江华,金平,金秀,景东,景谷,景宁,靖州,喀喇沁左翼,宽城,宽甸,兰坪,澜沧,乐东,连南,连山,陵水,龙胜,隆林,禄劝,罗城,麻阳,马边,门源,孟村,孟连,民和,墨江,木垒,木里,南涧,宁洱,宁蒗,彭水,屏边,前郭尔罗斯,青龙,清原,琼中,融水,乳源,三都,三江,石林,石柱,双江,松桃,肃北,肃南,塔什库尔干,天祝,通道,威宁,巍山,围场,维西,五峰,务川,西盟,新宾,新晃,新平,秀山,岫岩,寻甸,循化,焉耆,沿河,漾濞,伊通,印江,酉阳,玉龙,玉屏,元江,张家川,镇宁,镇沅,芷江,紫云".split(",");
                // Entry i pairs with entry i plus half the length: with 2n names, index 0 maps to
                // index n, index 1 to n+1. With an odd count the last name is left unpaired
                // because the half is rounded down.
                for (int i = 0; i < regionCodesArray.length / 2; i++) {
                    this.regionCodes.put(regionCodesArray[i], regionCodesArray[(regionCodesArray.length / 2) + i]);
                }
            } catch (Exception e) {
            }
        }
        return this.regionCodes;
    }

    /**
     * Same lookup order, UTF-8 decoding and retry-on-failure caching as getEScript, applied to
     * home/z.js; any exception is caught and leaves the field null.
     */
    public String getZScript() {
        if (this.zScript == null) {
            try {
                File file = new File(appContext.getFilesDir() + "/home/z.js");
                InputStream is = !file.exists() ? appContext.getAssets().toString() == null ? null : appContext.getAssets().open("home/z.js") : appContext.getFilesDir().toString() == null ? null : new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                while (true) {
                    int len = is.read(buf);
                    if (len == -1) {
                        break;
                    }
                    bos.write(buf, 0, len);
                }
                bos.close();
                is.close();
                this.zScript = new String(bos.toByteArray(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.zScript;
    }
}
