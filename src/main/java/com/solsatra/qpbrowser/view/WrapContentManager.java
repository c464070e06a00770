package com.solsatra.qpbrowser.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager for the download lists, which change from the download callbacks while a
 * layout may be running: a layout that finds the rows gone under it is skipped rather than
 * crashing ("Inconsistency detected"), and the next layout shows the new rows.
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
