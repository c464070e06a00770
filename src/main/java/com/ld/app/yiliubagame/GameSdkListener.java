package com.ld.app.yiliubagame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public interface GameSdkListener {

    /**
     * 处理分享结果
     * @param data Bundle
     */
    void handleShareResult(Bundle data);

    /**
     * 处理Activity返回结果
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data Intent
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 获取SDK域名
     * @return 域名字符串（不带协议）
     */
    String getSdkDomain();

    /**
     * 分享游戏
     * @param context Context
     * @param type 分享类型
     * @param title 标题
     * @param des 描述
     * @param sharlurl 分享链接
     * @param imgurl 图片链接
     * @param source 来源
     */
    void shareGame(Context context, int type, String title, String des, String sharlurl, String imgurl, String source);

    /**
     * 保存键值对
     * @param key 键
     * @param value 值
     */
    void saveValue(String key, String value);

    /**
     * 显示插屏广告
     * @param placeid 广告位ID
     * @param webView WebView
     */
    void showSpot(String placeid, WebView webView);

    /**
     * 显示横幅广告
     * @param placeid 广告位ID
     * @param topposition 是否顶部
     * @param delayedclosure 是否延迟关闭
     * @param webView WebView
     */
    void showBanner(String placeid, boolean topposition, boolean delayedclosure, WebView webView);

    /**
     * 开始游戏
     */
    void startGame();

    /**
     * 显示开屏广告
     * @param placeid 广告位ID
     */
    void showSplash(String placeid);

    /**
     * 加载激励视频
     * @param placeid 广告位ID
     * @param webView WebView
     * @param activity Activity
     */
    void showRewardVideoLoading(String placeid, WebView webView, Activity activity);

    /**
     * 显示激励视频
     * @param placeid 广告位ID
     * @param activity Activity
     */
    void showRewardVideo(String placeid, Activity activity);

}
