// Stand-in for the Baidu location SDK, which no registry serves: the members the code calls, and no fix.
package com.baidu.location;

/** How a LocationClient locates; the stand-in locates nothing, so it keeps no settings. */
public class LocationClientOption {
    public enum LocationMode {
        Battery_Saving
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
