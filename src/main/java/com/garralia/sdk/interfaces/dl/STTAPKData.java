package com.garralia.sdk.interfaces.dl;

import java.util.List;

/**
 * APK详情信息
 */
public interface STTAPKData {
    /**
     * 返回应用名称
     *
     * @return 应用名称
     */
    String getAppName();

    /**
     * 返回应用版本
     *
     * @return 应用版本
     */
    String getVersionName();

    /**
     * 返回APK包大小
     *
     * @return APK包大小
     */
    long getFileSize();

    /**
     * 返回应用图标
     *
     * @return 应用图标
     */
    String getIconUrl();

    /**
     * 返回APK权限列表
     *
     * @return APK权限列表
     */
    List<String> getPermissions();

    /**
     * 返回隐私协议URL
     * @return 隐私协议URL
     */
    String getPrivacyAgreementUrl();

    /**
     * 返回APK最近更新时间
     *
     * @return APK最近更新时间
     */
    long getPublishTime();

    /**
     * 返回作者名称
     *
     * @return 作者名称
     */
    String getAuthorName();

}
