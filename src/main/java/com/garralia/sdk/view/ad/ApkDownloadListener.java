/*
 * Callback for delivering either APK data or a failure message.
 */
package com.garralia.sdk.view.ad;

import com.garralia.sdk.interfaces.dl.STTAPKData;

public interface ApkDownloadListener {

    interface Callback {

        void onApkData(STTAPKData stapkData);

        void onFailed(String str);
    }
}
