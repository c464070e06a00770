/*
 * Receives the positive or negative choice from a confirmation dialog.
 */
package com.dalneRen.update;

/**
 * 确认对话框监听接口。
 */
public interface ConfirmListener {
    void onPositive();
    void onNegative();
}
