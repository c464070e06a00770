/*
 * Counts user actions of check types 1 to 4 in a local cache. It compares the counts over one, six
 * and twenty-four hours with thresholds from a stored JSON config and opens the captcha SDK's
 * dialog when a threshold is reached. recordUserAction saves an entry and calls
 * checkAndTriggerCaptcha, which may call showCaptchaDialog. The SDK listener then either posts the
 * validate token to the server through validateCaptcha or reports another attempt through
 * reportVerifyRecord. State is shared through static fields: the lazily built database and dao,
 * the server-issued logId, and the captchaShowing flag that stops a second dialog from starting.
 */
package com.tormetra.publiccode.util;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.cache.DatabaseManager;
import com.tormetra.publiccode.cache.CacheDao;
import com.tormetra.publiccode.entity.CaptchaEntry;
import com.solsatra.qpbrowser.utils.FileUtils;
import com.tormetra.publiccode.net.http.HttpClient;
import com.netease.nis.captcha.CaptchaConfiguration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaptchaManager {

    /**
     * Created on the first getDao call and reused afterwards; static, so every caller shares one
     * database handle and one dao.
     */
    private static SQLiteDatabase database = null;
    private static CacheDao dao = null;
    /**
     * Server-assigned id of the current verification log. It is set from reportVerifyRecord's
     * response, sent with validateCaptcha, and reset to 0 once validation returns.
     */
    private static int logId = 0;
    /**
     * True while a captcha session is open; showCaptchaDialog returns early when it is set. It is
     * cleared on close, error, a non-empty validate token, and dialog dismiss or cancel.
     */
    public static boolean captchaShowing = false;

    /**
     * The context is only used on the first call that finds the fields null; later calls return
     * the cached dao.
     */
    public static CacheDao getDao(Context context) {
        if (database == null) {
            database = DatabaseManager.getInstance(context).getDatabase();
        }
        if (dao == null) {
            dao = new CacheDao(database, context);
        }
        return dao;
    }

    /**
     * Returns the blackkeyword array from the stored config, or null when the config is empty,
     * lacks that key, or fails to parse.
     */
    public static JSONArray getBlackKeywords(Context context) {
        try {
            String json = ConfigPrefs.getWyConfigJson(context);
            if (TextUtils.isEmpty(json)) return null;
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("blackkeyword")) {
                return jsonObject.getJSONArray("blackkeyword");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Reads the SDK's private dialog field by reflection
    private static Dialog getCaptchaDialog() {
        // Reads field d of the SDK singleton; if the field is missing or is not a Dialog, the
        // exception is logged and null is returned, which showCaptchaDialog checks for.
        try {
            Class<?> aClass = com.netease.nis.captcha.Captcha.getInstance().getClass();
            Field d = aClass.getDeclaredField("d");
            d.setAccessible(true);
            return (Dialog) d.get(com.netease.nis.captcha.Captcha.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
//----------------------------------------------------Record and Check----------------------------------------------------------------

    private static boolean isUserActionCheckEnabled(Context context) {
        // Acts as the master switch: true only when the config has checkuseraction equal to 1. An
        // empty config, a missing key or a parse error all turn checks off.
        try {
            String json = ConfigPrefs.getWyConfigJson(context);
            if (TextUtils.isEmpty(json)) return false;
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("checkuseraction")) {
                int checkuseraction = jsonObject.getInt("checkuseraction");
                return checkuseraction == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void recordUserAction(Context context, int checkType) {
// 检查总开关
        if (!isUserActionCheckEnabled(context)) return;
        // The entry is saved before thresholds are checked, so the action that reaches a limit is
        // counted and is the one that opens the captcha.
        CacheDao dao = CaptchaManager.getDao(context);
        CaptchaEntry entry = new CaptchaEntry();
        entry.setCheckType(checkType);

        entry.setTime(System.currentTimeMillis());
        dao.saveCaptcha(entry);

        checkAndTriggerCaptcha(context, checkType);
    }

    /**
     * Picks three thresholds by check type, counts cached entries in the last 1, 6 and 24 hours,
     * and opens the captcha for the first window whose count reaches its threshold, trying the
     * shortest window first.
     */
    public static void checkAndTriggerCaptcha(Context context, int checkType) {

        int baseTime = 0;
        int highGap1 = 0;
        int highGap2 = 0;
        int highGap3 = 0;
        JSONArray searchclickconfig = null;
        JSONArray searchkeyconfig = null;
        // A missing or malformed config leaves both arrays null, so the defaults below apply.
        // getJSONArray throws on a missing key, so if searchclickconfig is absent, searchkeyconfig
        // is not read either.
        try {
            String json = ConfigPrefs.getWyConfigJson(context);
            JSONObject jsonObject = new JSONObject(json);
            searchclickconfig = jsonObject.getJSONArray("searchclickconfig");
            searchkeyconfig = jsonObject.getJSONArray("searchkeyconfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            CacheDao dao = getDao(context);
            long currentTime = System.currentTimeMillis();

            // Types 1 and 2 share the click thresholds, which default to 3 per hour, 8 per six
            // hours and 15 per day; the config array replaces them only when it has at least three
            // entries.
            if (checkType == 1 || checkType == 2) {
                int lowGap1 = 3;
                int lowGap2 = 8;
                int highGap = 15;
                if (searchclickconfig != null && searchclickconfig.length() >= 3) {
                    lowGap1 = searchclickconfig.getInt(0);
                    lowGap2 = searchclickconfig.getInt(1);
                    highGap = searchclickconfig.getInt(2);
                }
                baseTime = 1;
                highGap1 = lowGap1;
                highGap2 = lowGap2;
                highGap3 = highGap;
            } else if (checkType == 3 || checkType == 4) {
                // Types 3 and 4 use the keyword thresholds, which default to 5, 15 and 30.
                int lowGap1 = 5;
                int lowGap2 = 15;
                int highGap = 30;
                if (searchkeyconfig != null && searchkeyconfig.length() >= 3) {
                    lowGap1 = searchkeyconfig.getInt(0);
                    lowGap2 = searchkeyconfig.getInt(1);
                    highGap = searchkeyconfig.getInt(2);
                }
                baseTime = 1;
                highGap1 = lowGap1;
                highGap2 = lowGap2;
                highGap3 = highGap;
            } else {
                // Any other check type is never rate-checked.
                return;
            }

            // Each cutoff is the current time minus the window length in milliseconds, for example
            // 60 * 60 * 1000 = 3,600,000 for one hour.
            int count1h = dao.getCaptchaCount(baseTime, checkType, currentTime - 60 * 60 * 1000L);
            int count6h = dao.getCaptchaCount(2, checkType, currentTime - 6 * 60 * 60 * 1000L);
            int count24h = dao.getCaptchaCount(3, checkType, currentTime - 24 * 60 * 60 * 1000L);
            int mustVerify = 0;
            int mustCount = 0;
            // Example with the defaults for type 1: 3 entries in the last hour give mustVerify 1
            // and mustCount 3. With 2 in the hour but 8 in six hours, mustVerify becomes 6 and
            // mustCount 8. Only the first matching window is reported.
            if (count1h >= highGap1) {
                mustCount = count1h;
                mustVerify = 1;

            } else if (count6h >= highGap2) {
                mustCount = count6h;
                mustVerify = 6;

            } else if (count24h >= highGap3) {
                mustCount = count24h;
                mustVerify = 24;
            }
            if (mustVerify != 0) {
                // With a null callback, nobody is told when this triggered captcha ends.
                showCaptchaDialog(context, checkType, mustVerify, mustCount, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//----------------------------------------------------Captcha Operation----------------------------------------------------------------

    public static void dismissCaptcha(StringCallback callback) {
        // Destroys the SDK singleton and hands the callback an empty string instead of a server
        // response.
        captchaShowing = false;
        com.netease.nis.captcha.Captcha.getInstance().destroy();
        if (callback != null) {
            callback.onResult("");
        }
    }

    /**
     * Lines are joined without separators. If the file can't be opened or read, the text read so
     * far is returned, which is an empty string if nothing was read.
     */
    private static String readFileText(File file) {
        StringBuilder sBuilder = new StringBuilder();
        BufferedReader br = null;
        try {
            FileInputStream fin = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fin));
            String readline;
            while ((readline = br.readLine()) != null) {
                sBuilder.append(readline);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sBuilder.toString();
    }

    /**
     * Stores the raw string even when it is empty, then sets the black-device flag to whether
     * blackdevice equals 1. An empty string or a parse failure leaves the flag as it was.
     */
    public static void saveBlackDeviceConfig(Context context, String sessionResult) {
        try {
            ConfigPrefs.setWyConfigJson(context, sessionResult);
            if (!TextUtils.isEmpty(sessionResult)) {
                JSONObject jsonObject = new JSONObject(sessionResult);
                int blackdevice = jsonObject.optInt("blackdevice", 0);
                ConfigPrefs.setWyBlack(context, blackdevice == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initDeviceId(Context context) {

        // When DeviceUtils.isSupported is true, the id is saved unless the stored
        // storage-permission state is 2; otherwise it is saved only when external storage is
        // mounted.
        if (DeviceUtils.isSupported(context)) {
            int storagePermission = ConfigPrefs.getStoragePermission(context);
            if (storagePermission != 2) {

                saveDeviceId(context);
            }
        } else {
            if (FileUtils.isExternalStorageMounted()) {

                saveDeviceId(context);
            }
        }
    }

    private static void saveDeviceId(Context context) {
        // The id lives on shared external storage rather than app-private storage, so while the
        // file exists its content is read back instead of being regenerated.
        String absolutePath = Environment.getExternalStorageDirectory() + File.separator + "haowangzhi" + File.separator + "publicbrowser" + File.separator;
        File device = new File(absolutePath, "deviceId");
        // An existing non-empty file becomes the stored device uuid. An empty file is overwritten
        // with a fresh id, but that id is not put into ConfigPrefs on this call.
        if (device.exists()) {
            String text = readFileText(device);
            String message = "saveDeviceId: " + text;
            if (TextUtils.isEmpty(text)) {
                writeFileText(DeviceUtils.getDeviceId2(context), device);
            } else {
                ConfigPrefs.setDeviceUuid(context, text);
            }
        } else {
            // Creates the directory chain first; the result of mkdirs is ignored, so a failure
            // shows up as a logged IOException in writeFileText.
            device.getParentFile().mkdirs();
            writeFileText(DeviceUtils.getDeviceId2(context), device);
        }
    }

    /**
     * Overwrites the file with the given text; closing bw flushes the buffered text to disk.
     */
    private static void writeFileText(String text, File file) {
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {
            fos = new FileOutputStream(file);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

//----------------------------------------------------Captcha Operation----------------------------------------------------------------

    private static void reportVerifyRecord(Context context, int checkType, int checkTime, int checkCount, int logId) {
        // Sends the attempt as GET query parameters with a six-digit random value. Callers pass
        // logId 0 when the dialog opens and the current logId when the SDK reports an empty
        // validate token.
        String url = "https://api.example/wyservice/wyverifycodedatarecord" +
                "?deviceId=" + DeviceUtils.getDeviceId2(context) +
                "&checkType=" + checkType +
                "&checkTime=" + checkTime +
                "&checkCount=" + checkCount +
                "&logId=" + logId +
                "&packageName=" + context.getPackageName() +
                "&random=" + DeviceUtils.randomDigits(6);
        HttpClient.get(context, url, result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                // Only code 1 updates logId; a missing logid field stores 0.
                if (code == 1) {
                    JSONObject result1 = jsonObject.getJSONObject("result");
                    int logid = result1.optInt("logid", 0);
                    CaptchaManager.logId = logid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    private static void validateCaptcha(Context context, int checkType, String validate, final StringCallback callback) {
        String url = "https://api.example/wyservice/wyverificationcode";

        // Fields go as text/plain multipart parts, including the logId taken from the earlier
        // report, or 0 if no response has set it.
        Map<String, RequestBody> params = new HashMap<>();
        MediaType textType = MediaType.parse("text/plain");
        params.put("deviceId", RequestBody.create(textType, DeviceUtils.getDeviceId2(context)));
        params.put("NECaptchaValidate", RequestBody.create(textType, validate));
        params.put("logId", RequestBody.create(textType, String.valueOf(logId)));
        params.put("random", RequestBody.create(textType, DeviceUtils.randomDigits(6)));

        HttpClient.postAsync(context, url, params, result -> {
            try {
                // On any successful response, and before parsing, this resets logId and clears
                // this type's cached entries and the pending verify record. Counts therefore start
                // over even if the body later fails to parse.
                logId = 0;
                CaptchaManager.getDao(context).deleteCaptcha(checkType);
                CaptchaManager.getDao(context).clearUncompleteVerify();
                JSONObject jsonObject = new JSONObject(result);
                JSONObject result1 = jsonObject.getJSONObject("result");
                boolean bparam = result1.optBoolean("bparam", false);

                // The server's bparam replaces the black-device flag; if it is absent, the flag is
                // set to false.
                ConfigPrefs.setWyBlack(context, bparam);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The callback always receives the raw response, whether or not parsing succeeded.
                if (callback != null) {
                    callback.onResult(result);
                }
            }

        }, result -> {
            // On the failure path the result is passed straight through, with no change to the
            // cache or logId.
            if (callback != null) {
                callback.onResult(result);
            }
        });
    }

    public static void showCaptchaDialog(Context context, int checkType, int checkTime, int checkCount, StringCallback callback) {
        // Returns an empty result at once when checks are off or a session is already open.
        // Otherwise it configures and starts the SDK, reports the attempt, records it as
        // incomplete, and makes the dialog non-cancelable.
        if (!isUserActionCheckEnabled(context)) {
            if (callback != null) callback.onResult("");
            return;
        }
        if (captchaShowing) {
            if (callback != null) callback.onResult("");
            return;
        }
        captchaShowing = true;
        com.netease.nis.captcha.CaptchaListener captchaListener = new com.netease.nis.captcha.CaptchaListener() {
            @Override
            public void onValidate(String s, String s1, String s2) {
                String message = "onValidate: " + s + ":::" + s1 + ":::" + s2;
                // A non-empty second argument is the validate token. It is sent to the server and
                // the SDK is torn down with a null callback, because validateCaptcha delivers the
                // result to the caller. An empty one is reported as another attempt with the
                // current logId.
                if (!TextUtils.isEmpty(s1)) {
                    captchaShowing = false;
                    validateCaptcha(context, checkType, s1, callback);
                    dismissCaptcha(null);
                } else {
                    reportVerifyRecord(context, checkType, checkTime, checkCount, logId);
                }

            }

            @Override
            public void onReady() {
            }

            @Override
            public void onError(int i, String s) {
                String message = "onError: " + i + ":::" + s;
                // Error and close both end the session and hand the caller an empty result.
                captchaShowing = false;
                dismissCaptcha(callback);
            }

            @Override
            public void onClose() {
                captchaShowing = false;
                dismissCaptcha(callback);
            }
        };
        CaptchaConfiguration.Builder builder;
        builder = new CaptchaConfiguration.Builder();
        builder.captchaId(context.getString(R.string.captchaId));
        builder.listener(captchaListener);
        builder.debug(false);
        // Taps outside the dialog don't close it.
        builder.touchOutsideDisappear(false);
        builder.useDefaultFallback(true);


        CaptchaConfiguration captchaConfiguration = builder.build(context);
        com.netease.nis.captcha.Captcha captcha = com.netease.nis.captcha.Captcha.getInstance();
        captcha.init(captchaConfiguration);
        // The dialog field is read only after init and validate have run.
        captcha.validate();
        reportVerifyRecord(context, checkType, checkTime, checkCount, 0);
        // Records the open verification as incomplete; validateCaptcha clears it through
        // clearUncompleteVerify once a response arrives.
        getDao(context).saveUncompleteVerify(checkType, checkTime, checkCount);

        Dialog dialog = getCaptchaDialog();
        if (dialog != null) {
            // Blocks back-button cancel. The listeners clear captchaShowing on any dismiss or
            // cancel, in addition to the SDK callbacks.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(dismissedDialog -> captchaShowing = false);
            dialog.setOnCancelListener(cancelledDialog -> captchaShowing = false);
        }
        String message = "showCaptchaDialog: " + "AAAAAAAAAAAAAAAAAA" + ":" + captchaShowing;
    }
}
