/*
 * Resolves resource IDs by name within the calling context's own package, so a library can find
 * resources defined by the host app. getResId dispatches on a type string to the typed helpers,
 * and each helper wraps Resources.getIdentifier, which returns 0 when no resource matches.
 */
package com.dalneRen.update;

import android.content.Context;

/**
 * 资源查找工具类。
 * <p>
 * 通过资源名称在运行时从调用方应用的包中获取资源 ID。
 */
public class ResourceLookup {
    /**
     * 根据资源类型和名称获取资源 ID。
     *
     * @param context 上下文对象
     * @param type    资源类型（layout/values/style/id/drawable/string）
     * @param name    资源名称
     * @return 资源 ID，类型不匹配时返回 0
     */
    public static int getResId(Context context, String type, String name) {
        // The type strings are compared case-sensitively, so "Layout" falls through to 0. A null
        // type throws NullPointerException on the first equals call.
        if (type.equals("layout"))
            return getLayoutId(context, name);

        if (type.equals("values"))
            return getValuesId(context, name);

        if (type.equals("style"))
            return getStyleId(context, name);

        if (type.equals("id"))
            return getViewId(context, name);

        if (type.equals("drawable"))
            return getDrawableId(context, name);

        if (type.equals("string"))
            return getStringId(context, name);

        // An unrecognized type gives 0, the same value getIdentifier returns for a missing name,
        // so callers cannot tell the two cases apart.
        return 0;
    }

    /** 获取布局资源 ID。 */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout",
                context.getPackageName());
    }

    /** 获取 values 资源 ID。 */
    public static int getValuesId(Context context, String name) {
        return context.getResources().getIdentifier(name, "values",
                context.getPackageName());
    }

    /** 获取 style 样式资源 ID。 */
    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style",
                context.getPackageName());
    }

    /** 获取 View 控件资源 ID。 */
    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id",
                context.getPackageName());
    }

    /** 获取 drawable 图片资源 ID。 */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    /** 获取字符串资源 ID。 */
    public static int getStringId(Context context, String name) {
        // Used by AppUpdater for dialog titles and toast texts. A 0 result makes getString throw
        // Resources.NotFoundException.
        return context.getResources().getIdentifier(name, "string",
                context.getPackageName());
    }
}
