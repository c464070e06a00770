/*
 * Turns the bid server's JSON reply into a BidResponse. The status is always read, while bids are
 * read only when status is 200 and a bid array is present, one Bid per element through parseBid. A
 * JSONException stops parsing but keeps what was already set, so callers always get a non-null
 * BidResponse and decide by isSuccess.
 */
package com.garralia.sdk.bidding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞价响应解析器。
 */
public final class BidResponseParser {
    public static final BidResponse parseResponse(String jsonString) {
        BidResponse bidResponse = new BidResponse();

        try {
            JSONObject json = new JSONObject(jsonString);
            // A missing status gives -1, so isSuccess is false.
            bidResponse.status = json.optInt("status", -1);

            if (bidResponse.isSuccess() && json.has("bid")) {
                JSONArray bids = json.getJSONArray("bid");
                int length = bids.length();

                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        // If parseBid throws on the second of two bids, the first stays in the
                        // list and status stays 200, so the response still counts as a success
                        // with one bid.
                        JSONObject bid = (JSONObject) bids.get(i);
                        BidResponse.Bid parseBid = parseBid(bid);
                        bidResponse.bids.add(parseBid);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bidResponse;
    }

    private static BidResponse.Bid parseBid(JSONObject data) throws JSONException {
        BidResponse.Bid bid = new BidResponse.Bid();
        // optInt falls back to 0 when adtype is missing.
        bid.adType = data.optInt("adtype");

        // 曝光上报地址，支持多个
        if (data.has("imps")) {
            JSONArray jsonArray = data.getJSONArray("imps");
            for (int i = 0; i < jsonArray.length(); i++) {
                bid.impressionUrls.add(jsonArray.getString(i));
            }
        }

        // 点击上报地址，支持多个
        if (data.has("clks")) {
            JSONArray jsonArray = data.getJSONArray("clks");
            for (int i = 0; i < jsonArray.length(); i++) {
                bid.clickUrls.add(jsonArray.getString(i));
            }
        }

        // 1：进入到网页2：响应点击，并下载应用3：响应点击，进入应用商店下载
        bid.landingPageType = data.optInt("landingPageType", -1);
        // The landingPageType default of -1 makes handleClick take no action. These strings
        // default to empty rather than null, so TextUtils.isEmpty checks treat a missing key as no
        // value.
        bid.landingPage = data.optString("landingPage", "");
        bid.downloadUrl = data.optString("downloadUrl", "");
        bid.bundle = data.optString("bundle", "");
        bid.deeplinkUrl = data.optString("deeplinkUrl", "");
        // This key is lowercase landurl, unlike the camelCase keys above.
        bid.landUrl = data.optString("landurl", "");

        if (data.has("image")) {
            JSONObject jo = data.getJSONObject("image");
            String creativeId = jo.optString("creativeid", "");
            bid.image.creativeId = creativeId;
            if (jo != null && jo.has("imageDatas")) {
                JSONArray jsonArray = jo.getJSONArray("imageDatas");
                for (int i = 0; i < jsonArray.length(); i++) {
                    BidResponse.ImageData bidImage = new BidResponse.ImageData();
                    // Each image entry must be a JSON object, or getJSONObject throws and parsing
                    // stops as described in parseResponse.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String url = jsonObject.optString("url", "");
                    bidImage.url = url;
                    bidImage.width = jsonObject.optInt("w", -1);
                    bidImage.height = jsonObject.optInt("h", -1);

                    bid.image.images.add(bidImage);
                }
            }
        }

        if (data.has("text")) {
            JSONObject jo = data.getJSONObject("text");
            if (jo.has("title")) {
                String title = jo.optString("title", "");
                bid.text.title = title;
            }

            if (jo.has("text")) {
                String text = jo.optString("text", "");
                bid.text.text = text;
            }
        }

        return bid;
    }

}
