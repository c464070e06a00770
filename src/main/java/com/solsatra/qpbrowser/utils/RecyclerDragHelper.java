/*
 * Builds an ItemTouchHelper that lets the user reorder a list of UrlEntity rows by dragging;
 * swiping is turned off. During a drag, each onMove shifts the in-memory list and the adapter,
 * while the instance fields record the gesture's first source position and latest target. When the
 * row is released, clearView saves the net move once through UrlOrderUtil.moveUrlEntity and resets
 * the fields. Long-press drag is off, so each drag must be started explicitly, for example with
 * ItemTouchHelper.startDrag.
 */
package com.solsatra.qpbrowser.utils;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.database.HistoryDao;

import java.util.ArrayList;
import java.util.Collections;

public class RecyclerDragHelper {

    /**
     * Drag state shared by every callback this instance creates. A value of -1 means no move has
     * been recorded in the current gesture.
     */
    private boolean hasMoved = false;
    private int fromPosition = -1;
    private int toPosition = -1;

    public ItemTouchHelper createDragHelper(final RecyclerView.Adapter adapter,
                                            final ArrayList<UrlEntity> urlList,
                                            HistoryDao dao,long order) {
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // With long-press disabled, dragging only begins when code elsewhere starts it
                // explicitly.
                return false;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int dragFlags = 0;
                // GridLayoutManager extends LinearLayoutManager, so the grid test must come first
                // or grids would get only vertical dragging. Other layout managers get no drag
                // directions.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP |
                            ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;//拖动
                }
                int swipeFlags = 0;//滑动
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {

                int fromPos = viewHolder.getAdapterPosition();
                int toPos = target.getAdapterPosition();

                hasMoved = true;
                // Only the gesture's first onMove sets fromPosition, while toPosition follows the
                // latest target. Dragging from 2 past 3 to 4 calls onMove(2,3) and then
                // onMove(3,4), leaving fromPosition 2 and toPosition 4.
                if (fromPosition == -1) fromPosition = fromPos;
                toPosition = toPos;

                // Adjacent swaps shift every item in between by one and keep their order. Moving 0
                // to 3 turns [A,B,C,D] into [B,C,D,A].
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(urlList, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(urlList, i, i - 1);
                    }
                }

                adapter.notifyItemMoved(fromPos, toPos);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // Saves only when the net move is real, so a drag that returns to its start writes
                // nothing to the database.
                if (hasMoved && fromPosition >= 0 && toPosition >= 0 && fromPosition != toPosition) {
                    UrlOrderUtil.moveUrlEntity(fromPosition, toPosition, dao,order);
                }

                hasMoved = false;
                fromPosition = -1;
                toPosition = -1;

                viewHolder.itemView.setBackgroundColor(0);
                // Rebinds every row after the drop so the whole list matches the reordered data.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSelectedChanged(@NonNull RecyclerView.ViewHolder viewHolder, int actionState) {
                // A non-zero state means the row is being dragged (0 is ACTION_STATE_IDLE). The
                // row gets an opaque grey or white background by night mode, then alpha 220 of
                // 255. getBackground returns the drawable that setBackgroundColor just installed.
                if(actionState!=0){
                    viewHolder.itemView.setBackgroundColor(BrowserApplication.isNightMode? Color.GRAY:Color.WHITE);
                    viewHolder.itemView.getBackground().setAlpha(220);

                }
                super.onSelectedChanged(viewHolder,actionState);
            }
        });

        return helper;
    }


}
