// Stand-in for the JD ad SDK, which no registry serves: the members the code calls, and no ads.
package com.jd.ad.sdk.core.an;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** One loaded JD native ad. The stand-in never loads one. */
public interface JadNativeAd {
    List<JadMaterialData> getDataList();

    void registerNativeView(Activity activity, ViewGroup container, List<View> clickViews, List<View> closeViews,
                            JadNativeAdInteractionListener listener);

    void destroy();
}
