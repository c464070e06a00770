/*
 * Supplies debugging views of the ad pipeline: buildResponseInfo turns an ad response and its
 * request into a text report with one field per line. Each nested click listener gathers state for
 * an ad slot, the activity stack or the ad view cache and shows it in an AlertDialog built on the
 * Activity it was given. Most payloads are shown as JSON indented by four spaces. Several dialogs
 * offer copy buttons that go through copyToClipboard with the application context, which puts
 * plain text on the clipboard and shows a toast. Failures while building a dialog are printed, and
 * in most cases no dialog opens.
 */
package com.garralia.sdk.debug;

import com.garralia.sdk.activity.ActivityStack;
import com.garralia.sdk.base.util.TimeUtil;
import com.garralia.sdk.config.SdkConfig;
import com.garralia.sdk.core.AdRequest;
import com.garralia.sdk.core.AdType;
import com.garralia.sdk.core.SdkManager;
import com.garralia.sdk.helper.AdHelper;
import com.garralia.sdk.helper.TagStore;
import com.garralia.sdk.interfaces.exception.STTException;
import com.garralia.sdk.service.ServiceRegistry;
import com.garralia.sdk.ad.click.AdViewProvider;
import com.garralia.sdk.ad.model.AdConfigResult;
import com.garralia.sdk.ad.model.AdResponse;
import com.garralia.sdk.view.ad2.AdSlot2;
import com.garralia.sdk.view.ad2.AdState;
import com.garralia.sdk.view.ad2.StorageManager2;
import com.garralia.sdk.ad.container.AdViewCache;
import com.garralia.sdk.ad.container.LayoutQuery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调试工具类
 */
public final class DebugHelper {

    /**
     * 构建debug信息
     */
    public static String buildResponseInfo(AdResponse adResponse) {
        // A null response yields a short placeholder instead of a report; past this check the
        // request and its adType must be non-null, since both are dereferenced without checks.
        if (adResponse == null) {
            return "adres is null";
        }

        StringBuilder builder = new StringBuilder();

        AdRequest author = adResponse.request;
        String code = author.codeId;
        // 广告来源
        int sourceId = -1;
        // sourceId stays -1 when the response type throws STTException for its info, so the rest
        // of the report still builds.
        try {
            sourceId = adResponse.type.getInfo().sourceId;
        } catch (STTException e) {
            e.printStackTrace();
        }
        // 请求的activity
        Activity activity = author.activity;
        // 请求广告总数
        int flags = author.flags;
        // 响应广告总数
        int priority = adResponse.priority;
        // 超时时间
        long loadMode = author.loadMode;
        // 请求id
        String requestId = author.requestId;
        // 请求时间
        long createdTime = author.createdTime;
        // 加载时间
        long startTime = author.startTime;
        // 刷新次数
        int retryCount = author.retryCount;
        // 广告类型
        AdType adType = author.adType;
        // 上下文
        Context context = author.context;
        // 是否支持视频
        boolean muted = author.muted;

        // Both timestamps go through TimeUtil.formatTime before being written.
        String loadTime = TimeUtil.formatTime(startTime);
        String reqTime = TimeUtil.formatTime(createdTime);
        builder.append("source:").append(sourceId).append("\n");
        builder.append("req_id:").append(requestId).append("\n");
        builder.append("cid:").append(code).append("\n");
        builder.append("ad_name:").append(adType.name).append(",").append(adType.code).append("\n");
        // The labels follow the fields as read: req_count carries the request's flags, res_count
        // the response priority, and timeout_time the loadMode value.
        builder.append("req_count:").append(flags).append("\n");
        builder.append("res_count:").append(priority).append("\n");
        // A missing activity or context is written as a not-found text instead of failing.
        builder.append("req_activity:").append((activity == null) ? "activity not found" : activity.getClass()
                .getSimpleName())
                .append("\n");
        builder.append("req_context:").append((context == null) ? "context not found" : context.getClass()
                .getSimpleName())
                .append("\n");
        builder.append("timeout_time:").append(loadMode).append("ms\n");
        builder.append("load_time:").append(loadTime).append("\n");
        builder.append("req_time:").append(reqTime).append("\n");
        builder.append("refresh:").append(retryCount).append("\n");
        builder.append("is_support_video:").append(muted).append("\n");
        builder.append("ext_params:\n");
        builder.append("req_is_recycled:").append(author.isRecycled()).append("\n");
        builder.append("u1:").append(SdkConfig.getInstance().serverUrlProvider.getPrimary()).append("\n");
        // The fallback URL is fetched with a null argument and has the letter g appended before it
        // is written.
        builder.append("u2:")
                .append(SdkConfig.getInstance().serverUrlProvider.getFallback(null) + "g").append("\n");

        return builder.toString();
    }

    // 复制到剪贴板并提示
    static void copyToClipboard(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("copy2Clip", text));
        // Callers in this class pass the application context, not a dialog's Activity, for both
        // the clipboard service and the toast.
        Toast.makeText(context, "复制成功!", Toast.LENGTH_LONG).show();
    }


    // 显示activity栈
    public static final class LK_ACTVSTK_LSR implements View.OnClickListener {
        final Activity activity;

        public LK_ACTVSTK_LSR(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(final View v) {
            ActivityStack activityStack = ActivityStack.getInstance();
            JSONArray jsonArray = activityStack.describeStack();
            String info = null;
            // An empty stack shows a fixed message and a serialization failure shows its message,
            // so the dialog still opens in both cases.
            if (jsonArray.length() > 0) {
                try {
                    info = jsonArray.toString(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                    info = "toString exception = " + e.getMessage();
                }
            } else {
                info = "activity stack empty";
            }
            new AlertDialog.Builder(activity).setTitle("Activity Stack").setMessage(info).create().show();
        }
    }

    // 查看广告位
    public static final class LK_ADVW_LST_VW implements View.OnClickListener {
        final AdSlot2 slot;
        final Activity activity;

        public LK_ADVW_LST_VW(AdSlot2 slot, Activity activity) {
            this.slot = slot;
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            try {
                // The dialog pairs the request JSON, or "not found" when absent, with the response
                // parsed back from the config result's toString, which must be valid JSON text or
                // nothing is shown.
                JSONObject jsonObject = slot.getRequest().type.requestJson;
                JSONObject jsonObject1 = new JSONObject();

                if (jsonObject != null) {
                    jsonObject1.put("request", jsonObject);
                } else {
                    jsonObject1.put("request", "not found");
                }

                AdConfigResult adConfigResult = slot.getRequest().type;
                try {
                    jsonObject1.put("response", new JSONObject(adConfigResult.toString()));
                    new AlertDialog.Builder(activity).setTitle("LK_AD_LST_VW")
                            .setMessage(jsonObject1.toString(4)).create().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Reached for failures outside JSON, such as a slot with no request, which also
                // end with no dialog.
                e.printStackTrace();
            }
        }
    }


    // 查看广告位实现
    public static final class LK_ADVW_IK implements View.OnClickListener {
        final AdSlot2 slot;
        final Activity activity;

        public LK_ADVW_IK(AdSlot2 slot, Activity activity) {
            this.slot = slot;
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            AdState adState = slot.getAdState();
            Activity activity1 = slot.getActivity();
            JSONObject jsonObject1 = new JSONObject();
            // Stays as the shown text when the slot has no activity or no ad state, or when
            // building the JSON fails.
            String message = "activity not found(媒体没传?)";
            if (activity1 != null && adState != null) {
                try {
                    String name = activity1.getClass().getName();
                    String name1 = activity1.getWindow().getClass().getName();
                    String name2 = activity1.getWindow().getCallback().getClass().getName();
                    // topActivity names the Activity handed to this listener, while activityName,
                    // windowName and callbackName describe the slot's own Activity, so the two can
                    // differ.
                    jsonObject1.put("topActivity", activity.getClass().getName());
                    jsonObject1.put("strategyLayout", adState.getView().getClass().getName());
                    jsonObject1.put("isRecycled", adState.isRecycled());
                    jsonObject1.put("strategyClass", adState.getClass().getName());
                    jsonObject1.put("activityName", name);
                    jsonObject1.put("windowName", name1);
                    jsonObject1.put("callbackName", name2);
                    jsonObject1.put("isFinishing", activity1.isFinishing());
                    message = jsonObject1.toString(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            new AlertDialog.Builder(activity).setTitle("AdStrategy")
                    .setMessage(message).create().show();
        }
    }

    // 显示contentview
    public static final class LK_ADVW_DUMP implements View.OnClickListener {
        final AdSlot2 slot;
        final Activity activity;

        public LK_ADVW_DUMP(AdSlot2 slot, Activity activity) {
            this.slot = slot;
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            // The slot must have a view here: only JSONException is caught, so a null view throws
            // out of the click.
            View view = slot.getView();
            int width = view.getWidth();
            int height = view.getHeight();
            String globalRect = LayoutQuery.wrap(view).getBounds().toString();
            String viewName = view.getClass().getName();
            boolean isAttachedToWindow = true;
            // View.isAttachedToWindow exists only from API 19, so older devices report true
            // without checking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isAttachedToWindow = view.isAttachedToWindow();
            }

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", slot.getSlotId());
                jsonObject.put("name", viewName);
                jsonObject.put("width", width);
                jsonObject.put("height", height);
                jsonObject.put("globalRect", globalRect);
                jsonObject.put("isAttachedToWindow", isAttachedToWindow);
                // isShown comes from AdHelper.hasView on the slot, not from View.isShown.
                jsonObject.put("isShown", AdHelper.hasView(slot));
                jsonObject.put("alpha", view.getAlpha());
                jsonObject.put("isRecycled", slot.isRecycled());
                jsonObject.put("adString", slot.getTagString());
                jsonObject.put("closeView", (slot.getTarget() == null) ? "close view not found" :
                        slot.getTarget().getClass().getName());

                new AlertDialog.Builder(activity).setTitle("LK_ADVW")
                        .setMessage(jsonObject.toString(4)).create().show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 查看服务器拉到的广告
    public static final class LK_ADRES implements View.OnClickListener {
        final AdSlot2 slot;
        final Activity activity;

        public LK_ADRES(AdSlot2 slot, Activity activity) {
            this.slot = slot;
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            AdConfigResult adapter = slot.getRequest().type;
            try {
                // responseJson must parse as a JSON object; otherwise the exception is printed and
                // no dialog opens.
                final JSONObject jsonObject = new JSONObject(adapter.responseJson);
                final String info = jsonObject.toString(4);
                // Three buttons copy different parts through the application context: the whole
                // indented text, the object under key a, or the array under key d, the last two in
                // compact form.
                final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("LK_ADRES")
                        .setMessage(info).setPositiveButton("复制", new DialogInterface.OnClickListener() {
                            // info 是json转化的string
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                Context context = SdkManager.getAppContext();
                                copyToClipboard(context, info);
                                dialog.dismiss();
                            }
                        }).setNeutralButton("复制a", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                try {
                                    // A missing a key, or one that holds no object, throws here,
                                    // so nothing is copied.
                                    JSONObject a = jsonObject.getJSONObject("a");
                                    Context context = SdkManager.getAppContext();
                                    copyToClipboard(context, a.toString());
                                    dialog.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("复制d", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                try {
                                    // Same rule for d, which must hold an array.
                                    JSONArray d = jsonObject.getJSONArray("d");
                                    Context context = SdkManager.getAppContext();
                                    copyToClipboard(context, d.toString());
                                    dialog.dismiss();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create();
                dialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 查看请求参数
    public static final class LK_ADREQ implements View.OnClickListener {
        final AdSlot2 slot;
        final Activity activity;

        public LK_ADREQ(AdSlot2 slot, Activity activity) {
            this.slot = slot;
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            try {
                JSONObject jsonObject = slot.getRequest().type.requestJson;
                // A missing request JSON shows, and copies, the text "not found"; the copy button
                // reuses exactly the string shown.
                String info = jsonObject != null ? jsonObject.toString(4) : "not found";
                final String finalInfo = info;
                final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("LK_ADREQ")
                        .setMessage(info).setPositiveButton("复制", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                Context context = SdkManager.getAppContext();
                                copyToClipboard(context, finalInfo);
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Click listener that reads the clk_sck tag from the slot's underlying request, with "not
     * found" as the default, and shows it with a button that copies it unchanged.
     */
    public static final class LK_ADCLK_IK_SCK implements View.OnClickListener {
        final AdSlot2 slot;
        final Activity activity;

        public LK_ADCLK_IK_SCK(AdSlot2 slot, Activity activity) {
            this.slot = slot;
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            final String sck = TagStore.getString(slot.getRequest().request, "clk_sck", "not found");
            final String info = sck;
            final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("LK_ADCLK_IK_SCK")
                    .setMessage(info).setPositiveButton("复制", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            Context context = SdkManager.getAppContext();
                            copyToClipboard(context, info);
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * Works like LK_ADCLK_IK_SCK but shows and copies the req_sck tag.
     */
    public static final class LK_ADREQ_IK_SCK implements View.OnClickListener {
        final AdSlot2 slot;
        final Activity activity;

        public LK_ADREQ_IK_SCK(AdSlot2 slot, Activity activity) {
            this.slot = slot;
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            final String sck = TagStore.getString(slot.getRequest().request, "req_sck", "not found");
            final String info = sck;
            final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("LK_ADREQ_IK_SCK")
                    .setMessage(info).setPositiveButton("复制", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            Context context = SdkManager.getAppContext();
                            copyToClipboard(context, info);
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * Click listener that shows the view state the AdViewProvider service holds for the slot's
     * request, with a button that copies the same text.
     */
    public static final class LK_CLKD_CM implements View.OnClickListener {
        final AdSlot2 slot;
        final Activity activity;

        public LK_CLKD_CM(AdSlot2 slot, Activity activity) {
            this.slot = slot;
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            // The provider comes from ServiceRegistry and must be registered; a null state for the
            // request produces the text "not found".
            AdViewProvider impl = ServiceRegistry.getService(AdViewProvider.class);
            StorageManager2 adViewState = impl.getViewState(slot.getRequest().request);
            StringBuilder builder = new StringBuilder();
            final String info;
            if (adViewState != null) {
                Object req = adViewState.getValue("req");
                Object res = adViewState.getValue("res");
                // The isReady label carries the value of isEmpty(); req and res follow only when
                // present and are appended with no line breaks between them.
                builder.append("isReady:" + adViewState.isEmpty());
                builder.append("\n");
                builder.append("simpleString:" + adViewState.getName());
                if (req != null) {
                    builder.append("req:" + req.toString());
                }
                if (res != null) {
                    builder.append("res:" + res.toString());
                }
            } else {
                builder.append("not found");
            }
            info = builder.toString();
            // The dialog shows the builder itself, and the copy button copies the same text
            // captured in info.
            new AlertDialog.Builder(activity).setTitle("CM数据").setMessage(builder)
                    .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            Context context = SdkManager.getAppContext();
                            copyToClipboard(context, info);
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * 显示缓存
     */
    public static final class LK_ADVWMGR implements View.OnClickListener {
        final Activity activity;

        public LK_ADVWMGR(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            try {
                final JSONArray jsonArray = AdViewCache.dumpToJson();
                // An empty cache dump shows a fixed no-data message instead of an empty array.
                String json = jsonArray.length() > 0 ? jsonArray.toString(4) : "没有数据";
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("LK_ADVWMGR")
                        .setMessage(json);
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
