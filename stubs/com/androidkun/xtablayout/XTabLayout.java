/*
 * Keeps a row of text tabs and a ViewPager in step both ways, and draws an underline that slides
 * between tabs as the pager scrolls. It has only the few calls the app makes, not the library's
 * full set.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Stand-in for the XTabLayout library, which no Maven registry serves: a horizontally scrolling
 * strip of text tabs bound to a ViewPager, with a line under the selected tab. Tapping a tab
 * selects its page; a page change selects its tab.
 */
public class XTabLayout extends HorizontalScrollView {

    private static final int[] SELECTED = {android.R.attr.state_selected};

    private final LinearLayout strip;
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private final float density;
    private ColorStateList textColors = colors(0xFF666666, 0xFF222222);
    private ViewPager viewPager;
    /** The selected tab's index plus the pager's scroll offset towards the next one. */
    private float indicatorPosition;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicatorPosition = position + positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            showSelected(position);
        }
    };

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library, which reads its own xml attributes such as indicator color and height,
     * this stub reads none: the underline always takes the selected text color and is 2 dp tall,
     * and every tab has 15 sp text.
     */
    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes one tab per page of the pager's adapter, titled by getPageTitle, and binds the two. */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        tabs.clear();
        strip.removeAllViews();
        if (pager == null) return;
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Tab tab = new Tab(i);
            tab.setText(adapter.getPageTitle(i));
            tabs.add(tab);
            strip.addView(tab.view, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        showSelected(pager.getCurrentItem());
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public void setTabTextColors(ColorStateList colors) {
        textColors = colors;
        for (Tab tab : tabs) tab.view.setTextColor(colors);
        invalidate();
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        setTabTextColors(colors(normalColor, selectedColor));
    }

    private static ColorStateList colors(int normal, int selected) {
        return new ColorStateList(new int[][]{SELECTED, {}}, new int[]{selected, normal});
    }

    private void showSelected(int position) {
        for (Tab tab : tabs) tab.view.setSelected(tab.position == position);
        indicatorPosition = position;
        invalidate();
        if (position < 0 || position >= tabs.size()) return;
        final View view = tabs.get(position).view;
        post(() -> smoothScrollTo(view.getLeft() + view.getWidth() / 2 - getWidth() / 2, 0));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tabs.isEmpty()) return;
        int index = Math.max(0, Math.min(tabs.size() - 1, (int) indicatorPosition));
        float fraction = indicatorPosition - index;
        TextView from = tabs.get(index).view;
        TextView to = tabs.get(Math.min(tabs.size() - 1, index + 1)).view;
        float left = lerp(from.getLeft() + from.getPaddingLeft(), to.getLeft() + to.getPaddingLeft(), fraction);
        float right = lerp(from.getRight() - from.getPaddingRight(), to.getRight() - to.getPaddingRight(), fraction);
        indicatorPaint.setColor(textColors.getColorForState(SELECTED, textColors.getDefaultColor()));
        canvas.drawRect(left, getHeight() - 2 * density, right, getHeight(), indicatorPaint);
    }

    private static float lerp(float a, float b, float fraction) {
        return a + (b - a) * fraction;
    }

    /** One tab: its text, and a tap selects its page. */
    public final class Tab {
        final TextView view;
        final int position;

        Tab(int position) {
            this.position = position;
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setSingleLine();
            view.setTextSize(15);
            view.setTextColor(textColors);
            int padding = (int) (12 * density);
            view.setPadding(padding, 0, padding, 0);
            view.setOnClickListener(v -> select());
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public void select() {
            if (viewPager != null && viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position);
            } else {
                showSelected(position);
            }
        }
    }
}
