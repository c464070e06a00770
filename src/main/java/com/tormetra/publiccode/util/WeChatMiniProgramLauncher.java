/*
 * Keeps one WeChat API handle, registered with the app id from resources, and uses it to open a
 * mini program. It shows a toast instead when WeChat is not installed.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.widget.Toast;

import com.tormetra.publiccode.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatMiniProgramLauncher {
    private IWXAPI wxApi;
    /**
     * Replaced on each getInstance call. The constructor reads it, so the handle is registered
     * with the context given on the very first call.
     */
    private static Context appContext;

    private WeChatMiniProgramLauncher(){
        String weixinAppId = appContext.getString(R.string.weixin_appid);
        wxApi = WXAPIFactory.createWXAPI(appContext, weixinAppId);
        wxApi.registerApp(weixinAppId);
    }

    public static WeChatMiniProgramLauncher getInstance(Context ctx) {
        appContext = ctx.getApplicationContext();
        // The holder class is initialized once, on first access, which happens after appContext
        // has been set just above.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final WeChatMiniProgramLauncher INSTANCE = new WeChatMiniProgramLauncher();
    }

    public void launchMiniProgram(String origId, String path) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(appContext, "您的设备未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = origId; //原始id
        req.path = path; //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        wxApi.sendReq(req);
    }
}
