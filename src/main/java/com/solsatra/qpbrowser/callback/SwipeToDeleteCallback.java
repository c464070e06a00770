/*
 * ItemTouchHelper callback that lets list items be swiped up or down to remove them, and reports
 * the swiped item's adapter position to a PositionListener. During a swipe, onChildDraw moves the
 * item with the finger and fades it, and clearView restores full opacity once the interaction
 * ends. View holders that implement DragListener are told when a swipe or drag begins and when the
 * view is cleared. Long-press dragging is off and onMove rejects each move, so items are never
 * reordered.
 */
package com.solsatra.qpbrowser.callback;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeToDeleteCallback extends ItemTouchHelper.Callback {
    private final PositionListener positionListener;

    public SwipeToDeleteCallback(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    // 拖动和滑动
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    // 拖动和滑动动画的时长
    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // Every animation type gets the same 250 ms duration, whatever the distance left to
        // travel.
        return 250L;
    }

    // 拖放回调和重写方法
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states notify the holder; the return to idle is reported through clearView
        // instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof DragListener) {
                ((DragListener) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Undoes the fading from onChildDraw, so a view that snaps back or is recycled is not left
        // translucent.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof DragListener) {
            ((DragListener) viewHolder).onItemClear();
        }
    }

    // 返回描述您想要拖放和滑动项的移动标志;
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    // 当一项向上或向下滑动时，随位移移动它并减小透明度
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            // Alpha falls linearly with the vertical offset. For a 200 px tall item swiped 50 px,
            // alpha = 1 - 50/200 = 0.75, and an offset equal to the full height gives 0.
            float alpha = 1.0f - Math.abs(dY) / ((float) viewHolder.itemView.getHeight());

            viewHolder.itemView.setAlpha(alpha);

            viewHolder.itemView.setTranslationY(dY);
        } else {
            // Non-swipe states, such as a drag, use the default translation drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    // 回调接口的方法：获取列表项移动事件
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return false;
    }

    // 回调接口的方法：获取列表项滑动事件
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Deleting the item is left to the listener; this callback only reports the position read
        // at the moment of the swipe.
        positionListener.onPositionChanged(viewHolder.getAdapterPosition());
    }
}
