// Stand-in for the Baidu location SDK, which no registry serves: the members the code calls, and no fix.
package com.baidu.location;

/** Receives the location results of a LocationClient. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int code);
}
