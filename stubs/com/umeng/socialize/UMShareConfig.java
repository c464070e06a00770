// Stand-in for the Umeng share SDK, which no registry serves: the members the code calls; nothing is shared.
package com.umeng.socialize;

/** Share and sign-in settings; the stand-in has nothing they change. */
public class UMShareConfig {
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }

    public void isOpenShareEditActivity(boolean open) {
    }

    public void setSinaAuthType(int type) {
    }
}
