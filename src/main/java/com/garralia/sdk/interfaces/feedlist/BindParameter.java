/*
 * Holds the views, layout parameters, listener and string parameters used to bind an ad to a view,
 * and is put together through Builder. Builder collects the values and build copies them into a
 * new BindParameter. Only the params map is copied entry by entry; the views, the clickable list
 * and the listener are shared by reference. Building with supperRootViewTag also changes the root
 * view itself.
 */
package com.garralia.sdk.interfaces.feedlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定参数
 */
public final class BindParameter {
    private  View view;

    /**
     * This map is never null. getParams hands out this same map, so a caller that changes it
     * changes this instance.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * ADLogo的布局参数
     */
    private FrameLayout.LayoutParams adlogoLayoutParams;
    /**
     * 广告视图的布局参数
     */
    private ViewGroup.LayoutParams adViewLayoutParams;
    /**
     * 关闭按钮
     */
    private View close;
    /**
     * 可点击view列表
     */
    private List<View> clickableViews;
    /**
     * 广告监听器
     */
    private STTNativeAdListener nativeAdListener;

    public final ViewGroup.LayoutParams getAdViewLayoutParams() {
        return adViewLayoutParams;
    }

    public final FrameLayout.LayoutParams getAdlogoLayoutParams() {
        return adlogoLayoutParams;
    }

    public final List<View> getClickableViews() {
        return clickableViews;
    }

    public final View getClose() {
        return close;
    }

    public final STTNativeAdListener getNativeAdListener() {
        return nativeAdListener;
    }

    public final Map<String, String> getParams() {
        return params;
    }

    public final View getView() {
        return view;
    }

    private boolean supperRootViewTag;

    public final boolean isSupperRootViewTag() {
        return supperRootViewTag;
    }

    public static class Builder {
        private View view;
        private Map<String, String> params = new HashMap<String, String>();
        private FrameLayout.LayoutParams adlogoLayoutParams;
        private ViewGroup.LayoutParams adViewLayoutParams;
        private View close;
        private List<View> clickableViews;
        private STTNativeAdListener nativeAdListener;
        private boolean supperRootViewTag;

        /**
         * Each call creates a new instance, so one Builder can produce several. Because the params
         * map is copied, later setParams calls do not reach results that were already built.
         */
        public BindParameter build(){
            BindParameter bindParameter = new BindParameter();
            bindParameter.view = view;
            bindParameter.adlogoLayoutParams = adlogoLayoutParams;
            bindParameter.adViewLayoutParams = adViewLayoutParams;
            bindParameter.close = close;
            if(params != null){
                bindParameter.params.putAll(params);
            }
            bindParameter.clickableViews = clickableViews;
            bindParameter.nativeAdListener = nativeAdListener;
            // 清除根视图上的广告容器tag，并在参数中记录该tag的id
            if(supperRootViewTag && view !=null){
                view.setTag(STTNativeAdData.VALUE_ID_ADCONTAINER, null);
                bindParameter.params.put("sdk.interface.CLIENT_ID_ADCONTAINER",String.valueOf(STTNativeAdData.VALUE_ID_ADCONTAINER));
            }
            bindParameter.supperRootViewTag = supperRootViewTag;
            return bindParameter;
        }
        public Builder setAdViewLayoutParams(ViewGroup.LayoutParams adViewLayoutParams) {
            this.adViewLayoutParams = adViewLayoutParams;
            return this;
        }
        public Builder setAdlogoLayoutParams(FrameLayout.LayoutParams adlogoLayoutParams) {
            this.adlogoLayoutParams = adlogoLayoutParams;
            return this;
        }
        public Builder setClickableViews(List<View> clickableViews) {
            this.clickableViews = clickableViews;
            return this;
        }
        public Builder setCloseView(View close) {
            this.close = close;
            return this;
        }
        public Builder setNativeAdListener(STTNativeAdListener listener) {
            this.nativeAdListener = listener;
            return this;
        }
        /**
         * 添加自定义参数
         * @param params 外部自定义参数
         * @return Builder
         */
        public Builder setParams(Map<String,String> params) {
            // Merges rather than replaces: repeated calls add up their entries, a later value wins
            // for a repeated key, and null is ignored.
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }
        /**
         * 构建时清除根视图上的广告容器tag，并在参数中记录该tag的id
         */
        public Builder supperRootViewTag() {
            supperRootViewTag = true;
            return this;
        }
    }
}
