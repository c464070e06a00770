package com.garralia.sdk.base.net.http;

import com.garralia.sdk.base.net.ImageCallbacks;
import com.garralia.sdk.base.net.NetworkResponse;
import com.garralia.sdk.base.net.error.ImageError;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * One HTTP request with a JSON body (POST) or none (GET), whose answer is read as text and handed
 * to the load or error listener on the thread that ran it.
 */
public class AdNetworkRequest {
    public final String url;
    public final JSONObject body;
    final ImageCallbacks.ImageLoadListener loadListener;
    final ImageCallbacks.ErrorListener errorListener;

    public AdNetworkRequest(String url, JSONObject body, ImageCallbacks.ImageLoadListener loadListener,
                            ImageCallbacks.ErrorListener errorListener) {
        this.url = url;
        this.body = body;
        this.loadListener = loadListener;
        this.errorListener = errorListener;
    }

    public AdNetworkRequest(String url, JSONObject body, ImageCallbacks.ImageLoadListener loadListener,
                            ImageCallbacks.ErrorListener errorListener, byte unused) {
        this(url, body, loadListener, errorListener);
    }

    /**
     * Reads a 2xx answer as UTF-8 text; any other status is an error with that status as code.
     */
    public ImageCallbacks<String> parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode < 200 || response.statusCode > 299) {
            return ImageCallbacks.failure(new ImageError(response.statusCode, "http " + response.statusCode, null, response));
        }
        return ImageCallbacks.success(new String(response.data, StandardCharsets.UTF_8));
    }

    final void deliver(ImageCallbacks<String> outcome) {
        if (outcome.isSuccess()) {
            if (loadListener != null) {
                loadListener.onLoad(outcome.result);
            }
        } else if (errorListener != null) {
            errorListener.onError(outcome.error);
        }
    }
}
