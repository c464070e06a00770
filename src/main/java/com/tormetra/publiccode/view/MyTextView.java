/*
 * Draws TextView text with full justification instead of the default rendering. onDraw walks the
 * lines of the current Layout and advances a shared baseline by a computed line height. Each
 * non-final line that does not end in a newline goes to drawJustifiedLine, which draws it
 * character by character with equal extra spacing so it fills the measured width. The last line
 * and lines ending in a newline are drawn unchanged from the left edge.
 */
package com.tormetra.publiccode.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class MyTextView extends TextView{

	private int baseline;
	private int viewWidth;
	
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void drawJustifiedLine(Canvas canvas, int lineStart,
			String line, float textWidth) {

		float x = 0;
		
		// A leading pair of ASCII spaces on a line longer than three characters is drawn as a
		// fixed indent and left out of the spreading.
		if(isIndented(lineStart, line)) {
			canvas.drawText("  ", x, baseline, getPaint());
			float indentWidth = StaticLayout.getDesiredWidth("  ", getPaint());
			x += indentWidth;
			line = line.substring(2);
		}
		
		// Two leading ideographic spaces are drawn together and kept out of the gap count, so they
		// are not stretched.
		int startWhitespaceIdx = 2;
		if (line.length() > 2 && line.charAt(0) == '\u3000'
				&& line.charAt(1) == '\u3000') {
			String ss = line.substring(0, 2);
			float spandWidth = StaticLayout.getDesiredWidth(ss, getPaint());
			canvas.drawText(ss, x, baseline, getPaint());
			x += spandWidth;
		}else {
			startWhitespaceIdx = 0;
		}

		// Extra space per gap is the unused width divided by the gaps between the spread
		// characters; for example, viewWidth 300, textWidth 280 and an 11-character line give sp
		// 10 and 2 px after each character.
		int sp = line.length() - startWhitespaceIdx - 1;
		float width = viewWidth - textWidth;
		width = width / sp;
		for (int i = startWhitespaceIdx; i < line.length(); i++) {
			String ch = "" + line.charAt(i);
			float temp = StaticLayout.getDesiredWidth(ch, getPaint());
			canvas.drawText(ch, x, baseline, getPaint());
			x += temp + width;
		}

	}

	private boolean isIndented(int lineStart,String line) {
		return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
	}


	private boolean isJustifiable(String line) {
		return line == null || line.length() == 0 ? false : (line.charAt(line
				.length() - 1) != '\n' ? true : false);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		final TextPaint paint = getPaint();
		// super.onDraw is never called, so the paint is given the current text color and drawable
		// state here.
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		viewWidth = getMeasuredWidth();
		String text = getText().toString();
		baseline = 0;
		final int ascent = (int) getTextSize();
		// The first baseline sits one text size below the top edge; padding is not applied.
		baseline = ascent;

		Layout layout = getLayout();

		if (null == layout) {
			return;
		}

		final Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height comes from the font metrics, scaled by the Layout's spacing multiplier and
		// increased by its extra spacing; for example, 40 px metrics with 1.2 and 4 give 52 px.
		int height = (int) (Math.ceil(fm.descent - fm.ascent));
		height = (int) (height * layout.getSpacingMultiplier() + layout
				.getSpacingAdd());
 
		for (int i = 0; i < layout.getLineCount(); i++) {

			int lineStart = layout.getLineStart(i);
			int lineEnd = layout.getLineEnd(i);

			float width = StaticLayout.getDesiredWidth(text, lineStart,
					lineEnd, getPaint());
			String line = text.substring(lineStart, lineEnd);

			if (i < layout.getLineCount() - 1) {
				if (isJustifiable(line)) {
					drawJustifiedLine(canvas, lineStart, line, width);
				} else {
					canvas.drawText(line, 0, baseline, paint);
				}
			} else {
				canvas.drawText(line, 0, baseline, paint);
			}
			baseline += height;

		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
	}
	
	
	
}
