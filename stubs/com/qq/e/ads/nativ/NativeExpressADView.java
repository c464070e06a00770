// Stand-in for the GDT (Tencent) ad SDK, which no registry serves: the members the code calls, and no ads.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

/** One loaded GDT template ad. The stand-in never loads one. */
public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
    }

    /** What the ad shows; null here, as the stand-in never loads an ad. */
    public AdData getBoundData() {
        return null;
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
    }

    public void preloadVideo() {
    }
}
