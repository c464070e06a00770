/*
 * Int layout resource IDs for the sttsdk screens: the API splash, the download dialog, the native
 * media view, the interstitial dialog and three skip-view variants. The private constructor
 * prevents instances.
 */
package com.evvitor;

public final class R$layout {
    public static final int sttsdk_api_splash_layout = 2131558720;
    public static final int sttsdk_dl_dialog = 2131558721;
    public static final int sttsdk_flgdtnativemv = 2131558722;
    public static final int sttsdk_interstitialcsjdlg = 2131558723;
    public static final int sttsdk_skipview2 = 2131558724;
    public static final int sttsdk_skipviewdlt = 2131558725;
    public static final int sttsdk_spldlt_skipview = 2131558726;

    private R$layout() {
    }
}
