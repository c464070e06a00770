package com.garralia.sdk.interfaces.feedlist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvitor.R;

import java.util.List;
import java.util.Map;

/**
 * @Description:    STTNativeAdData 本地广告素材封装接口
 */
public interface STTNativeAdData extends
        STTAdData,
        STTAdDataBinder<View>,
        STTNativeAdDataComm,
        STTNativeAdLoader, STTNativeMediaAdData {

    /**
     * id of the container on ClientView
     */
    String KEY_ID_ADCONTAINER = "sdk.interface.CLIENT_ID_ADCONTAINER";
    /**
     * Resource id that goes with KEY_ID_ADCONTAINER and marks the client's ad container view.
     */
    int VALUE_ID_ADCONTAINER = R.id.stt_tag_client_view_adcontainer;

    /**
     * 判断广告是否是App广告
     */
    boolean isAppAd();

    /**
     * 功能描述: 绑定Activity
     * @param activity activity对象
     */
    void bindActivity(Activity activity);

    /**
     * 功能描述: 恢复广告的播放、更新界面上的广告数据状态
     */
    void resume();


    /**
     * 功能描述: 广告的渲染、绑定、交互函数
     * @param params 绑定参数
     * @return 广告View
     */
    View bindView(BindParameter params);

    /**
     * 功能描述: 绑定展示广告View
     * @param container 负责广告的渲染、展示
     * @param layoutParams container的布局参数
     * @param minMargin 渲染各子View时的最小margin,间距
     * @param clicklist 点击响应事件的View列表
     * @param listener  广告交互事件分发
     * @return 广告View
     */
    View bindView(View container,ViewGroup.LayoutParams layoutParams,
                          FrameLayout.LayoutParams minMargin,
                          List<View> clicklist,
                          STTNativeAdListener listener);

    /**
     * Same as the bind above, plus a caller-supplied view that shows the ad logo.
     */
    View bindView(View container,ViewGroup.LayoutParams layoutParams,
                          FrameLayout.LayoutParams minMargin,
                          List<View> clicklist,
                          View adLogoView, STTNativeAdListener listener);

    /**
     * Same as the five-argument bind, plus custom attributes given as string key-value pairs.
     */
    View bindView(View container,ViewGroup.LayoutParams layoutParams,
                          FrameLayout.LayoutParams minMargin,
                          List<View> clicklist,
                          STTNativeAdListener listener,
                          Map<String, String> customAttrs);
    /**
     * 功能描述: 广告展示状态
     * @return: True 广告View已经准备好， False Not Show yet!
     */
    boolean showAdView();
}
