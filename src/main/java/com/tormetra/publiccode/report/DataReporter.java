package com.tormetra.publiccode.report;

import android.content.Context;

import com.google.gson.Gson;
import com.tormetra.publiccode.net.http.HttpClient;
import com.tormetra.publiccode.util.DeviceUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Recommendation behaviour events (rec_show / rec_click of a news item) are queued and uploaded
 * together; the queue is cleared only when the server answers code 1.
 */
public class DataReporter {

    private static final String URL = "https://service.newsfeed.example/service/addrecaction";
    private static final List<Map<String, Object>> events = new ArrayList<>();

    public static void reportEvent(Context context, String itemId, String action, String requestId, int position, int duration) {
        Map<String, Object> event = new HashMap<>();
        event.put("itemid", itemId);
        event.put("action", action);
        event.put("requestid", requestId);
        event.put("position", position);
        event.put("duration", duration);
        event.put("time", System.currentTimeMillis());
        synchronized (events) {
            events.add(event);
        }
    }

    public static void upload(Context context) {
        final List<Map<String, Object>> sent;
        synchronized (events) {
            if (events.isEmpty()) {
                return;
            }
            sent = new ArrayList<>(events);
        }
        MediaType mediaType = MediaType.parse("text/plain");
        Map<String, RequestBody> params = new HashMap<>();
        params.put("jsondata", RequestBody.create(mediaType, new Gson().toJson(sent)));
        params.put("deviceid", RequestBody.create(mediaType, DeviceUtils.getDeviceId2(context)));
        HttpClient.postAsync(context, URL, params, response -> {
            try {
                if (new JSONObject(response).getInt("code") == 1) {
                    synchronized (events) {
                        events.removeAll(sent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
        });
    }
}
