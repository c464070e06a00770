package com.garralia.sdk.interfaces.feedlist;

import com.garralia.sdk.interfaces.STTAdExtras;

import java.util.List;

/**
 * The material of a native ad: texts, images, kind and source.
 */
public interface STTNativeAdDataComm {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    List<String> getImageList();

    int getAdPatternType();

    int getDataSource();

    STTAdExtras getAdExtras();

    int getAppStatus();
}
