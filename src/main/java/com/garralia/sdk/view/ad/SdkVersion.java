/*
 * Parses the version string from the imported SDKStatus as a double. A value such as "4.5.1" or
 * null makes the parse throw.
 */
package com.garralia.sdk.view.ad;

import com.qq.e.comm.managers.status.SDKStatus;

public final class SdkVersion {
    public static double getVersion() {
        return Double.valueOf(SDKStatus.getSDKVersion());
    }
}
