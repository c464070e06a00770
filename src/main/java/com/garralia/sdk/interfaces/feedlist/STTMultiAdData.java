/*
 * A single ad result that holds either native data or a view, tagged by getAdDataType as
 * TYPE_NATIVE (0) or TYPE_VIEW (1). getAdData returns the held object cast to whatever STTAdData
 * type the caller expects.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.view.View;

import com.garralia.sdk.recycle.RecyclableResource;

public interface STTMultiAdData extends RecyclableResource, STTAdData, STTAdDataBinder<View> {

    /**
     *  广告数据类型
     */
    int TYPE_NATIVE = 0;
    int TYPE_VIEW = 1;

    int getAdDataType();

    /**
     * 广告对象
     */
    <T extends STTAdData> T getAdData();

    /**
     * 当广告所在的页面重新回到前台时， 调用此函数以恢复广告的展示和播放，
     * 一般此函数在Activity的{@link android.app.Activity#onResume()}方法中调用。
     */
    void resume();
}
