/*
 * Starts location updates through the app-wide client held in BrowserApplication.locationClient,
 * creating that client on first use from the application context.
 */
package com.solsatra.qpbrowser.utils;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.BDLocationListener;
import com.solsatra.qpbrowser.BrowserApplication;

public class LocationHelper {
    // 百度定位初始化
    private static void configureLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setOpenGps(false);
        option.setIsNeedAddress(true);
        BrowserApplication.locationClient.setLocOption(option);
    }

    public static void startLocation(BDLocationListener locationListener) {
        if (null == BrowserApplication.locationClient) {
            BrowserApplication.locationClient = new LocationClient(BrowserApplication.appContext);
        }
        BrowserApplication.locationClient.registerLocationListener(locationListener);
        // This call must follow the null check, since configureLocationOption writes to the shared
        // client. The listener is registered before start(), so it is in place when results begin.
        configureLocationOption();
        BrowserApplication.locationClient.start();
    }
}
