/*
 * Watches browser URLs for keywords on the Baidu and Sogou mobile search pages and on their
 * ad-click redirects. Each match can send a GET to a stats endpoint when the user-action
 * preference is on. It always passes the keyword to reportKeyword, which records one action when
 * the keyword contains any word from the configured list. Search-page visits and redirects are
 * told apart by urlJudgeType, which decides the action type. All errors are caught: the tracking
 * methods report them to the analytics SDK, and reportKeyword prints them.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.text.TextUtils;

import com.tormetra.publiccode.net.http.HttpClient;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class SearchUrlTracker {

    private static SearchUrlTracker instance;

    public static SearchUrlTracker getInstance() {
        if (instance == null)
            instance = new SearchUrlTracker();
        return instance;
    }

    public SearchUrlTracker() {
        new HashSet<String>();
        new HashSet<String>();
    }

    /**
     * The type becomes the path segment, and the device id and package name are added as query
     * parameters.
     */
    public static String buildReportUrl(Context context, String type) {
        return "http://stats.example:81/" + type
                + "?device=" + DeviceUtils.getDeviceId2(context)
                + "&browsertype=" + context.getPackageName();
    }

    // 关键词包含列表中的词时记录用户行为；搜索时类型为3(百度)/4(搜狗)，点击时沿用搜索类型
    private void reportKeyword(Context context, String keyword, int searchType, int urlJudgeType) {
        try {
            // The keyword arrives URL-encoded. It is decoded and lowercased, and list words are
            // lowercased too, so the match is a case-insensitive substring test.
            keyword = URLDecoder.decode(keyword, "UTF-8").toLowerCase();
            JSONArray wordArr = CaptchaManager.getBlackKeywords(context);
            // A null or empty word list records nothing.
            if (wordArr != null && wordArr.length() > 0) {
                int actionType = searchType;
                // On a search page (urlJudgeType 0), type 1 becomes action 3 and any other type
                // becomes 4. On a redirect (urlJudgeType 1), the type stays 1 or 2.
                if (urlJudgeType == 0) {
                    if (searchType == 1)
                        actionType = 3;
                    else
                        actionType = 4;
                }
                for (int i = 0; i < wordArr.length(); i++) {
                    if (keyword.contains(wordArr.getString(i).toLowerCase())) {
                        CaptchaManager.recordUserAction(context, actionType);
                        // At most one action is recorded per keyword, however many list words
                        // match.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onUrlVisited(Context context, String url) {
        try {
            // The lazy group stops at the first & or at the end, so ://m.baidu.com/s?word=abc&pn=1
            // gives "abc" in group 3.
            Matcher matcher = Pattern.compile("://m.baidu.com([\\s\\S]*?)\\/s\\?([\\s\\S]*?)word=([\\s\\S]*?)($|&)", Pattern.CASE_INSENSITIVE).matcher(url);
            if (matcher.find()) {
                String keyword = matcher.group(3);
                if (!TextUtils.isEmpty(keyword)) {
                    // The keyword is sent still encoded as it appears in the URL, while the full
                    // URL is encoded again. Only this request depends on the preference;
                    // reportKeyword runs either way.
                    if (ConfigPrefs.isRecordUserActionOn(context))
                        HttpClient.get(context, buildReportUrl(context, "searchkey") + "&keyword=" + keyword + "&searchtype=1&url="
                                + URLEncoder.encode(url, "utf-8"));
                    reportKeyword(context, keyword, 1, 0);
                }
                // Once the first pattern matches, the Sogou pattern is never tried, even if the
                // keyword was empty.
                return;
            }
            // This pattern captures the value of the keyword parameter, so the keyword is in group
            // 2.
            matcher = Pattern.compile("://wap.sogou.com([\\s\\S]*?)keyword=([\\s\\S]*?)($|&)", Pattern.CASE_INSENSITIVE).matcher(url);
            if (matcher.find()) {
                String keyword = matcher.group(2);
                if (!TextUtils.isEmpty(keyword)) {
                    if (ConfigPrefs.isRecordUserActionOn(context))
                        HttpClient.get(context, buildReportUrl(context, "searchkey") + "&keyword=" + keyword + "&searchtype=2&url="
                                + URLEncoder.encode(url, "utf-8"));
                    reportKeyword(context, keyword, 2, 0);
                }
            }
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Acts only when the target starts with one of the listed ad-click prefixes; the keyword is
     * taken from the source URL, not the target.
     */
    public void onRedirectUrl(Context context, String sourceUrl, String targetUrl) {
        try {
            if (targetUrl.startsWith("https://m.baidu.com/baidu.php?url=")
                    || targetUrl.startsWith("https://m.baidu.com/other.php?url=")
                    || targetUrl.startsWith("https://wap.sogou.com/bill_cpc?")
                    || targetUrl.startsWith("https://m.sogou.com/bill_cpc?")
                    || targetUrl.startsWith("https://brandapi.sogou.com/ctb.brand.sogou.com/")) {
                // Matches either search host, so the keyword is in group 3.
                Matcher matcher = Pattern.compile("(m.baidu|wap.sogou).com([\\s\\S]*?)word=([\\s\\S]*?)($|&)", Pattern.CASE_INSENSITIVE).matcher(sourceUrl);
                if (matcher.find()) {
                    String keyword = matcher.group(3);
                    if (!TextUtils.isEmpty(keyword)) {
                        // Type 1 only when the source contains the Baidu mobile host; any other
                        // match counts as type 2.
                        int searchType = (sourceUrl.contains("://m.baidu.com/")) ? 1 : 2;
                        if (ConfigPrefs.isRecordUserActionOn(context))
                            HttpClient.get(context, buildReportUrl(context, "search") + "&keyword=" + keyword + "&searchtype=" + searchType + "&url="
                                    + URLEncoder.encode(targetUrl, "utf-8") + "&searchurl=" + URLEncoder.encode(sourceUrl, "utf-8"));
                        reportKeyword(context, keyword, searchType, 1);
                    }
                }
            }
        } catch (Exception e) {
            MobclickAgent.reportError(context, e);
        }
    }
}
