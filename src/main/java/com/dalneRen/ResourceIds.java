package com.dalneRen;

import android.content.Context;

/**
 * 资源 ID 获取工具类。
 * 用于在运行时通过资源名称获取 layout、id 等资源的 ID。
 */
public class ResourceIds {
    /**
     * 根据布局名称获取布局资源 ID。
     *
     * @param context    上下文对象
     * @param layoutName 布局文件名（不带扩展名）
     * @return 布局资源 ID，找不到时返回 0
     */
    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources()
                .getIdentifier(layoutName, "layout", context.getPackageName());
    }

    /**
     * 根据控件名称获取视图资源 ID。
     *
     * @param context  上下文对象
     * @param viewName 视图控件的 ID 名称
     * @return 视图资源 ID，找不到时返回 0
     */
    public static int getViewId(Context context, String viewName) {
        return context.getResources()
                .getIdentifier(viewName, "id", context.getPackageName());
    }
}
