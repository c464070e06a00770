/*
 * Int drawable resource IDs for the sttsdk ad graphics, such as close, download and skip
 * backgrounds. The class cannot be instantiated.
 */
package com.evvitor;

public final class R$drawable {
    public static final int sttsdk_ad_close = 2131231807;
    public static final int sttsdk_apispl_clkad_bg = 2131231808;
    public static final int sttsdk_dlt_skipbg = 2131231809;
    public static final int sttsdk_download = 2131231810;
    public static final int sttsdk_shap_dl_bg = 2131231811;

    private R$drawable() {
    }
}
