/*
 * Buffers news actions in a static list and uploads them in one batch. Callers add items with
 * addNeedReportNewsForMyCompany. trackShow removes duplicates, and only when the list is not empty
 * and isStartAddReportItem is true does it post the list as JSON with the device ID. The list is
 * cleared when the server answers code 1. The list is shared static state with no locking.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tormetra.publiccode.entity.MySelfReportNewsBean;
import com.tormetra.publiccode.net.http.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class MyCompanyDataReportUtil {
    /**
     * Items waiting to be sent. Each deduplication replaces the list object, and it is cleared
     * only after a successful upload, so items from a failed upload wait for the next trackShow.
     */
    private static ArrayList<MySelfReportNewsBean> mList = new ArrayList<>();
    /**
     * Gate for trackShow: while it is false, items still accumulate but nothing is sent.
     */
    public static Boolean isStartAddReportItem = false;

    /**
     * 记录一条待上报的数据；data_type 为 38 或 vl 为 1 时不记录，任一参数为空时也不记录
     */
    public static void addNeedReportNewsForMyCompany(String data_type, String article_id, String action, String vl) {
        if (TextUtils.isEmpty(data_type)) {
            return;
        } else if (data_type.equals("38")) {
            return;
        }

        if (TextUtils.isEmpty(vl)) {
            return;
        } else {
            if (vl.equals("1")) {
                return;
            }
        }

        if (TextUtils.isEmpty(article_id)) {
            return;
        }

        if (TextUtils.isEmpty(action)) {
            return;
        }

        MySelfReportNewsBean mySelfReportNewsBean = new MySelfReportNewsBean();
        mySelfReportNewsBean.setAction(action);
        mySelfReportNewsBean.setNewsId(article_id);
        mList.add(mySelfReportNewsBean);
    }

    /**
     * Duplicates are judged by MySelfReportNewsBean's compareTo through the TreeSet, and the list
     * comes back in that sort order. If the bean is not Comparable, addAll throws
     * ClassCastException, which is printed, and the list stays as it was.
     */
    private static void removeDuplicteVideo() {
        try {
            ArrayList<MySelfReportNewsBean> listWithoutDuplicteItems = mList;
            if (listWithoutDuplicteItems == null || listWithoutDuplicteItems.size() == 0) {
                return;
            }
            // 创建一个新的 TreeSet
            Set<MySelfReportNewsBean> treeSet = new TreeSet<>();
            // 去重
            treeSet.addAll(mList);
            mList = new ArrayList<>(treeSet);
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    public static void trackShow(Context mContext) {
        removeDuplicteVideo();
        if (mList.size() == 0 || !isStartAddReportItem) {
            return;
        }

        Map<String, RequestBody> params = new HashMap<>();
        MediaType mediaType = MediaType.parse("text/plain");

        Gson gson = new Gson();
        String jsonData = gson.toJson(mList);
        params.put("jsondata", RequestBody.create(mediaType, jsonData));
        params.put("deviceid", RequestBody.create(mediaType, DeviceUtils.getDeviceId2(mContext)));

        String url = "https://service.sample-service.example/service/addnewsaction_v3";

        // The success callback clears whatever mList holds when the response arrives, including
        // items added after this request was built. Errors are ignored, so the items stay for a
        // later call.
        HttpClient.postAsync(mContext, url, params,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            mList.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                });
    }
}
