package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solsatra.qpbrowser.utils.BrowserUtils;

/**
 * A small badge: text on a rounded background of a given colour (the air-quality label of the
 * weather strip).
 */
public class ColorAndCornerTextView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public ColorAndCornerTextView(Context context) {
        this(context, null);
    }

    public ColorAndCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(BrowserUtils.dpToPx(3));
        setPadding(BrowserUtils.dpToPx(4), 0, BrowserUtils.dpToPx(4), 0);
        setBackground(background);
    }

    public void setCtvText(String text) {
        setText(text);
    }

    public void setCtvBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
