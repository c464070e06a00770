// Stand-in for the Umeng share SDK, which no registry serves: the members the code calls; nothing is shared.
package com.umeng.socialize;

/** The app keys of the platforms; the stand-in needs none. */
public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
