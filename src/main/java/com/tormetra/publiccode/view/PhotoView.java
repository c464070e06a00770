/*
 * An ImageView that reports its measured width and height to an optional listener after each
 * measure pass, so callers can react to the size the layout assigns.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private OnMeasureListener measureListener;
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Fires on every onMeasure call, so a listener may receive the same size several times
        // within one layout.
        if (null != measureListener){
            measureListener.onMeasured(width, height);

        }
    }

    public void setOnMeasureListener(OnMeasureListener listener){
        this.measureListener = listener;
    }

    public interface OnMeasureListener{
        void onMeasured(int width, int height);
    }
}
