package com.ld.app.yiliubagame;

import android.content.Context;

/**
 * 资源工具类，用于通过名称获取资源ID
 */
public class ResourceUtils {

    /**
     * 从attr获取自定义属性资源ID
     * @param c Context
     * @param viewName 资源名称
     * @return 资源ID
     */
    public static int getAttrId(Context c,String viewName){
        return c.getResources().getIdentifier(viewName,"attr",c.getPackageName());
    }

    /**
     * 从dimen获取尺寸资源ID
     * @param c Context
     * @param dimenName 资源名称
     * @return 资源ID
     */
    public static int getDimenId(Context c,String dimenName){
        return c.getResources().getIdentifier(dimenName,"dimen",c.getPackageName());
    }

    /**
     * 从style获取样式资源ID
     * @param c Context
     * @param styleName 资源名称
     * @return 资源ID
     */
    public static int getStyleId(Context c,String styleName){
        return c.getResources().getIdentifier(styleName,"style",c.getPackageName());
    }

    /**
     * 从id获取View资源ID
     * @param c Context
     * @param viewName 资源名称
     * @return 资源ID
     */
    public static int getViewId(Context c,String viewName){
        return c.getResources().getIdentifier(viewName,"id",c.getPackageName());
    }
}
