/*
 * Int view ID constants, in the Android R-class style, for the sttsdk ad views: containers, skip
 * and close controls, webview and loading views, download button and logo. Code refers to those
 * views by these names.
 */
package com.evvitor;

public final class R$id {
    /**
     * The only ID here without the stt prefix.
     */
    public static final int root = 2131363015;
    public static final int stt_adcontainer = 2131363157;
    public static final int stt_adroot_layout = 2131363158;
    public static final int stt_android_contentid = 2131363159;
    public static final int stt_android_contentid_checker = 2131363160;
    public static final int stt_clktarget = 2131363161;
    public static final int stt_csjinterialcontainer = 2131363162;
    public static final int stt_csjintstitialbtnclose = 2131363163;
    public static final int stt_jhsdk_feedlist_gdt_media_view = 2131363164;
    public static final int stt_sdk_apk_webview = 2131363165;
    public static final int stt_sdk_close_view = 2131363166;
    public static final int stt_sdkbtn_down = 2131363167;
    public static final int stt_sdkdltskiptv = 2131363168;
    public static final int stt_sdkwebview_layout = 2131363169;
    public static final int stt_sdkwebview_loading = 2131363170;
    public static final int stt_skiptextdeltadbc = 2131363171;
    public static final int stt_skipvcontainer = 2131363172;
    public static final int stt_splash_logo = 2131363173;
    public static final int stt_tag_client_view_adcontainer = 2131363174;
    public static final int stt_tag_lay = 2131363175;
    public static final int sttapi_ad_img = 2131363176;
    public static final int sttapi_skip_container = 2131363177;
    public static final int sttapi_tv_close = 2131363178;

    /**
     * Private, so the class only serves as a namespace for its constants.
     */
    private R$id() {
    }
}
