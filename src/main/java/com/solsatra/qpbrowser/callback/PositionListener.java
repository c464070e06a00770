/*
 * Receives the adapter position of a list item that SwipeToDeleteCallback reports as swiped away.
 */
package com.solsatra.qpbrowser.callback;

public interface PositionListener {

    /**
     * 列表项被滑走时回调其位置
     */
    void onPositionChanged(int position);
}
