/*
 * Lets a view holder react when SwipeToDeleteCallback starts and ends a swipe on it.
 */
package com.solsatra.qpbrowser.callback;

public interface DragListener {

    /**
     * 列表项进入拖动或滑动状态时调用。
     */
    void onItemSelected();

    /**
     * 列表项交互结束、视图复原时调用。
     */
    void onItemClear();

}
