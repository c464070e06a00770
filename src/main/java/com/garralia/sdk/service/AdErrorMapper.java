/*
 * Turns numeric ad error codes into STTAdError objects with a user-facing message. getInstance
 * always returns the one anonymous mapper held in DEFAULT_MAPPER.
 */
package com.garralia.sdk.service;

import com.garralia.sdk.interfaces.STTAdError;

public abstract class AdErrorMapper {
    static final AdErrorMapper DEFAULT_MAPPER = new AdErrorMapper() {
        @Override
        public final STTAdError getError(int code) {
            switch (code) {
                // Codes -2 and 150000 carry the same message.
                case -2:
                    return new STTAdError(-2, "广告无填充!");
                case 60005:
                    return new STTAdError(code, "视频广告无填充!");
                case 100000:
                    return new STTAdError(code, "广告已经展示过，请再次请求广告后展示！");
                case 100010:
                    return new STTAdError(code, "成功加载广告后展示！");
                case 100020:
                    return new STTAdError(code, "视频加载失败！");
                case 150000:
                    return new STTAdError(code, "广告无填充!");
                case 150005:
                    return new STTAdError(code, "容器已销毁!");
                case 150006:
                    return new STTAdError(code, "图片加载失败!");
                // Any unlisted code gets the shared STTAdError.DEFAULT, so this mapper never
                // returns null.
                default:
                    return STTAdError.DEFAULT;
            }
        }
    };

    public static AdErrorMapper getInstance() {
        return DEFAULT_MAPPER;
    }

    public abstract STTAdError getError(int errorCode);
}
