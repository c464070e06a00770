/*
 * Tells the caller whether an update is available.
 */
package com.dalneRen.update;

/**
 * 更新检查结果回调接口。
 */
public interface ReadyCallback {
    void onResult(boolean result);
}
