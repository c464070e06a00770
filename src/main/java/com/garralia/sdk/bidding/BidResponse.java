/*
 * Holds a parsed bid response: its status, where 200 marks a filled ad, the list of bids, and the
 * slot type and originating AdResponse that AdRequester attaches after parsing. Each Bid carries
 * tracking URL lists and the landingPageType that AdDownloadHandler uses to pick the click action.
 * It also holds the target URL for each action and the image and text creative data.
 */
package com.garralia.sdk.bidding;

import com.garralia.sdk.ad.model.AdResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞价响应(Response)对象。
 */
public final class BidResponse {

    /**
     * 响应状态:200,广告填充中
     */
    public int status = -1;

    /**
     * 具体的广告内容
     */
    public final List<Bid> bids = new ArrayList<>();

    /**
     * Not read from JSON; AdRequester copies it from the requested slot.
     */
    public int slotType;

    /**
     * 在Request中携带
     */
    public AdResponse adContext;

    /**
     * The default of -1 stays when parsing fails, so an unparsed response never counts as a
     * success.
     */
    public boolean isSuccess() {
        return status == 200;
    }

    public static final class Bid {
        /**
         * 广告类型
         */
        public int adType;

        /**
         * 曝光上报地址，支持多个
         */
        public final List<String> impressionUrls = new ArrayList<>();

        /**
         * 点击上报地址，支持多个
         */
        public final List<String> clickUrls = new ArrayList<>();

        /**
         * 1：响应点击，进入到网页,2：响应点击，并下载应用,3：响应点击，进入应用商店下载
         */
        public int landingPageType;

        /**
         * 落地页地址
         */
        public String landingPage;

        /**
         * APK下载地址，在 landingPageType=，2时才生效
         */
        public String downloadUrl;

        /**
         * App Bundle(Package Name)，在 landingPageType=，2时才生效
         */
        public String bundle;

        /**
         * 应用商店下载地址
         * 在 landingPageType=，3时才生效
         */
        public String deeplinkUrl;

        /**
         * landingUrl
         */
        public String landUrl;

        /**
         * 广告创意相关的数据
         */
        public ImageInfo image = new ImageInfo();

        /**
         * 广告创意文本数据。
         */
        public TextInfo text = new TextInfo();

        public final boolean isDownload() {
            return landingPageType == 2;
        }
    }

    /**
     * 广告主体内容是图片时，对应JSON的image字段
     */
    public static final class ImageInfo {

        public String creativeId;

        public List<ImageData> images = new ArrayList<>();

    }

    /**
     * Width and height are -1 when the response omits w or h.
     */
    public static final class ImageData {
        public String url;

        public int width;

        public int height;
    }

    public static final class TextInfo {
        /**
         * Both stay null when the response's text object lacks the key, unlike most Bid strings,
         * which default to empty.
         */
        public String title;

        public String text;
    }
}
