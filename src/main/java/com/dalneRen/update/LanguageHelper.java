/*
 * Supplies the language ID for the update request; it always returns 1.
 */
package com.dalneRen.update;

import android.content.Context;

public class LanguageHelper {

    /** 获取检查更新请求使用的语言 ID，固定为 1。 */
    public static int getLanguageId(Context appCtx) {
        return 1;
    }

}
