package com.solsatra.qpbrowser.view.myGridview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsatra.qpbrowser.adapter.DragAdapter;

/**
 * Grid of home shortcuts that can be reordered: holding a cell lifts a copy of it, which follows
 * the finger over the RelativeLayout given by setRelativeLayout; the other cells make room as it
 * passes (ReorderableAdapter). On release the order is kept and the broadcast "com.miao" reports
 * the first and final positions ("first", "final").
 */
public class DragGridView extends GridView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private RelativeLayout dragLayer;
    private ImageView dragImage;
    private int startPosition = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;
    private float downX, downY, offsetX, offsetY;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            View cell = getChildAt(dragPosition - getFirstVisiblePosition());
            if (cell == null || dragLayer == null) {
                return;
            }
            cell.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(cell.getDrawingCache());
            cell.setDrawingCacheEnabled(false);
            int[] cellLocation = new int[2];
            int[] layerLocation = new int[2];
            cell.getLocationOnScreen(cellLocation);
            dragLayer.getLocationOnScreen(layerLocation);
            dragImage = new ImageView(getContext());
            dragImage.setImageBitmap(bitmap);
            dragImage.setAlpha(0.8f);
            dragLayer.addView(dragImage, new RelativeLayout.LayoutParams(cell.getWidth(), cell.getHeight()));
            dragImage.setX(cellLocation[0] - layerLocation[0]);
            dragImage.setY(cellLocation[1] - layerLocation[1]);
            offsetX = dragImage.getX() - downX;
            offsetY = dragImage.getY() - downY;
            startPosition = dragPosition;
            ((ReorderableAdapter) getAdapter()).setHideItem(dragPosition);
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The layout the lifted cell is drawn on, usually the screen's root. */
    public void setRelativeLayout(RelativeLayout layout) {
        this.dragLayer = layout;
    }

    /** Removes the shortcut at position from the grid and the database. */
    public void removeItem(int position) {
        if (getAdapter() instanceof DragAdapter) {
            ((DragAdapter) getAdapter()).deletInfo(position);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragPosition = pointToPosition((int) downX, (int) downY);
                if (dragPosition != INVALID_POSITION) {
                    handler.postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragImage == null && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    handler.removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(startDrag);
                break;
            default:
                break;
        }
        if (dragImage != null) {
            onDragEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onDragEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragImage.setX(ev.getX() + offsetX);
                dragImage.setY(ev.getY() + offsetY);
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION && position != dragPosition) {
                    ReorderableAdapter adapter = (ReorderableAdapter) getAdapter();
                    adapter.reorderItems(dragPosition, position);
                    adapter.setHideItem(position);
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragLayer.removeView(dragImage);
                dragImage = null;
                ((ReorderableAdapter) getAdapter()).setHideItem(-1);
                Intent intent = new Intent("com.miao");
                intent.putExtra("first", startPosition);
                intent.putExtra("final", dragPosition);
                getContext().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }
}
