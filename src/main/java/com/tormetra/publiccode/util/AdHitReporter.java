/*
 * Stores ad-block hits in a local cache through a shared singleton and uploads them as one JSON
 * array. recordAdHit stores either a URL rule or a CSS rule for a page. reportAdHits reads every
 * stored page URL and builds one object per page holding an app id, the url, an "ad" array of
 * URL-rule hits and a "css" map from CSS value to hit count, then posts the text. Stored hits are
 * cleared only in the success callback, so a failed upload leaves them for the next report.
 * getInstance must run first, because it assigns the DAO that every instance method uses.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.text.TextUtils;

import com.tormetra.publiccode.cache.CacheDao;
import com.tormetra.publiccode.entity.AdHitEntry;
import com.tormetra.publiccode.net.http.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.MediaType;

public class AdHitReporter {
    private static AdHitReporter instance;
    private static Context appContext;
    /**
     * Assigned only on the first getInstance call; instance methods dereference it and need that
     * call to have happened.
     */
    private static CacheDao adDatabase;

    public static AdHitReporter getInstance(Context context) {
        // The context is replaced on every call, but the DAO is built from the context passed on
        // the first call only.
        appContext = context;
        if (instance == null) {
            instance = new AdHitReporter();
            adDatabase = CaptchaManager.getDao(instance.appContext);
        }

        return instance;
    }

    /**
     * The response text is not inspected, so any success callback wipes all stored hits.
     */
    private void onReportSuccess(String response) {
        String result = "yes" + response;
        instance.clearAdRecords();
    }

    /**
     * Type 1 stores page, CSS value and blocked URL as a URL rule; any other type stores only page
     * and CSS value and ignores blockurl. DAO exceptions are printed and swallowed.
     */
    public void recordAdHit(String pageurl, String cssvalue, String blockurl, int type) {
        try {
            String data = pageurl + "_" + cssvalue + "_" + blockurl;
            if (type == 1) {
                adDatabase.addUrlRule(pageurl, cssvalue, blockurl);
            } else {
                adDatabase.addCssRule(pageurl, cssvalue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAdRecords() {
        try {
            adDatabase.clearAdblockData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the package name to the numeric "appid" field of the report; any package not listed
     * gives 0.
     */
    static int getBrowserAppId(String packageName) {
        switch (packageName) {
            case "com.jx.safebrowser":
                return 14;
            case "com.pcpop.popapk":
                return 15;
            case "com.jx.minibrowser":
                return 16;
            case "com.jx.fastbrowser":
                return 17;
            case "com.jx.privatebrowser":
                return 18;
            case "com.tormetra.ebrowser":
                return 19;
            case "com.tormetra.wbrowser":
                return 20;
            case "com.my.browserplus":
                return 21;
            case "com.moying.browserplus":
                return 22;
            case "com.jx.browserpro":
                return 23;
            case "com.solsatra.qpbrowser":
                return 24;
            case "com.solsatra.uabrowser":
                return 25;
            case "com.yczj.mybrowser":
                return 33;
            default:
                return 0;
        }
    }

    /**
     * Backslashes are escaped before quotes so the backslash added in front of a quote is not
     * doubled again; a"b becomes a\"b.
     */
    private static String jsonEscape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public void reportAdHits(String appPackage) {
        try {
            String adblockdata = "";
            String cssdata = "";
            ArrayList<Object> xArry = adDatabase.getPageUrls();
            StringBuilder sBuider = new StringBuilder();
            for (int i = 0; i < xArry.size(); i++) {
                String pageUrl = xArry.get(i).toString();
                // A backslash in front of an encoded quote is dropped (\%22 becomes %22) before
                // JSON escaping.
                sBuider.append("{\"appid\":" + getBrowserAppId(appPackage) + ",\"url\":\"" + jsonEscape(pageUrl.replace("\\%22", "%22")) + "\"");
                // Both buffers are reset per page so one page's hits never leak into the next
                // object.
                adblockdata = "";
                cssdata = "";
                ArrayList<AdHitEntry> urlhitAry = adDatabase.getUrlRules(pageUrl);
                for (int x = 0; x < urlhitAry.size(); x++) {
                    // Each hit is appended with a trailing comma, which the next step trims.
                    adblockdata += "{\"md5\":\"" + urlhitAry.get(x).getMd5() + "\",\"hitcount\":" + urlhitAry.get(x).getHitCount() + ",\"blockurl\":\"" + jsonEscape(urlhitAry.get(x).getBlockUrl().replace("\\%22", "%22")) + "\"},";
                }

                // With no URL hits the field is an empty array; otherwise the last comma is cut
                // before closing the bracket.
                sBuider.append(TextUtils.isEmpty(adblockdata) ? ",\"ad\":[]" : ",\"ad\":[" + adblockdata.substring(0, adblockdata.length() - 1) + "]");

                ArrayList<AdHitEntry> cssAry = adDatabase.getCssRules(pageUrl);
                for (int x = 0; x < cssAry.size(); x++) {
                    // Members are keyed by the escaped CSS value, so two rows with the same value
                    // produce a repeated key.
                    cssdata += "\"" + jsonEscape(cssAry.get(x).getCssValue()) + "\":" + cssAry.get(x).getHitCount() + ",";
                }

                sBuider.append(TextUtils.isEmpty(cssdata) ? ",\"css\":{}" : ",\"css\":{" + cssdata.substring(0, cssdata.length() - 1) + "}");
                sBuider.append("},");
            }
            String result = sBuider.toString();
            if (!TextUtils.isEmpty(result)) {
                // The builder is empty only when there are no page URLs, and then nothing is
                // posted; otherwise the final comma is cut, so two pages give [{...},{...}].
                result = "[" + result.substring(0, result.length() - 1) + "]";
                Map params = new HashMap<>();
                // The whole array goes as one text/plain part named "abpjson".
                params.put("abpjson", RequestBody.create(MediaType.parse("text/plain"), result));
                HttpClient.postAsync(instance.appContext, "https://api.example/service/addabphitlog", params,
                        responseFromServer -> {
                            onReportSuccess(responseFromServer);
                        },
                        error -> {
                            // The failure is ignored and the stored hits stay in place.
                            String result1 = "no" + error;
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
