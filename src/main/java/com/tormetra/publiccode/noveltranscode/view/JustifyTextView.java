/*
 * Draws the TextView's text itself, line by line, stretching each line except the last and lines
 * ending in a newline to the full view width by adding the same extra gap after every character.
 * onDraw takes line breaks from the widget's own Layout and measures each line with
 * StaticLayout.getDesiredWidth. It passes lines that need stretching to drawJustifiedLine.
 * viewWidth and baselineY are fields that onDraw sets and drawJustifiedLine reads, so
 * drawJustifiedLine only works inside a draw pass.
 */
package com.tormetra.publiccode.noveltranscode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 带自动换行与两端对齐的TextView
 *
 */
public class JustifyTextView extends AppCompatTextView {
    //当前view的宽
    private int viewWidth;
    //当前y轴坐标
    private int baselineY;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws one line with an even gap d after each character, where d is (viewWidth - lineWidth) /
     * characterCount - 1. For example, width 300, lineWidth 280 and 10 characters give d = 20 / 10
     * - 1 = 1. An indented line first draws its two spaces at normal width, and only the remaining
     * characters are counted and spaced.
     */
    private void drawJustifiedLine(Canvas canvas, int start, String line, float lineWidth) {
        float x = 0;
        if (isIndented(start, line)) {
            String paragraphHead = "  ";
            canvas.drawText(paragraphHead, x, baselineY, getPaint());
            x += StaticLayout.getDesiredWidth(paragraphHead, getPaint());
            //去掉前面的空格方便后面计算间距
            line = line.substring(2);
        }
        final float d = (viewWidth - lineWidth) / line.length() - 1;
        for (int i = 0; i < line.length(); i++) {
            String letter = String.valueOf(line.charAt(i));
            float w = StaticLayout.getDesiredWidth(letter, getPaint());
            canvas.drawText(letter, x, baselineY, getPaint());
            x += w + d;
        }
    }

    /**
     * True only when the line has more than three characters and its first two are spaces.
     */
    private boolean isIndented(int start, String line) {
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    /**
     * A line ending in '\n' closes a paragraph and is drawn with normal spacing; an empty line is
     * also never stretched.
     */
    private boolean needsJustify(String line) {
        if (line.length() == 0) {
            return false;
        }
        return line.charAt(line.length() - 1) != '\n';
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();
        String text = getText().toString();
        // The first baseline sits one text size below the top edge, and each later line moves down
        // by getLineHeight(); x always starts at 0.
        baselineY = 0;
        baselineY += getTextSize();
        Layout layout = getLayout();
        try {
            for (int i = 0; i < layout.getLineCount(); i++) {
                int lineStart = layout.getLineStart(i);
                int lineEnd = layout.getLineEnd(i);
                String line = text.substring(lineStart, lineEnd);
                float lineWidth = StaticLayout.getDesiredWidth(text, lineStart,
                        lineEnd, getPaint());
                // The final layout line is always drawn unstretched, so a short closing line keeps
                // normal spacing.
                if (i < layout.getLineCount() - 1 && needsJustify(line)) {
                    drawJustifiedLine(canvas, lineStart, line, lineWidth);
                } else {
                    canvas.drawText(line, 0, baselineY, paint);
                }
                baselineY += getLineHeight();
            }
        } catch (Exception ignored) {
            // Any exception stops drawing the remaining lines and is only printed.
            ignored.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

}
