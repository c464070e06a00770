/*
 * A bare FrameLayout subclass with the three standard view constructors, so it can be built in
 * code or inflated from XML. It is the container type that bindMediaView takes for native video.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * @Description: 用于显示视频广告的容器
 */
public class STTMediaAdView extends FrameLayout {
    public STTMediaAdView(Context context) {
        super(context);
    }

    public STTMediaAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STTMediaAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
