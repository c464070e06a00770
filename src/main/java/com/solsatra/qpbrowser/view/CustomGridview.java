/*
 * Makes a GridView measure tall enough for all its rows instead of scrolling within a bounded
 * height.
 */
package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * gridview 重写测量方法
 */

public class CustomGridview extends GridView {
    public CustomGridview(Context context) {
        super(context);
    }

    public CustomGridview(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
    }
    public CustomGridview(Context context,AttributeSet attributeSet,int defStyle) {
        super(context,attributeSet,defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top two
        // bits hold the mode; AT_MOST lets the grid take whatever height its content needs.
        int expandSpec= MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec,expandSpec);
    }
}
