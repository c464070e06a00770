package com.solsatra.qpbrowser.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager for the download lists, whose rows are added and removed by download
 * callbacks between two layouts: a layout pass that meets a stale position is skipped instead of
 * crashing, and the next one lays out the current rows.
 */
public class WrapContentManager extends LinearLayoutManager {

    public WrapContentManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
