/*
 * setViewPager wires the strip up: it registers a page-change listener that records the scroll
 * position and offset and redraws, then builds one TextView per adapter page. onDraw reads the
 * recorded position and offset to slide the indicator between neighbouring tabs above a full-width
 * underline. Style setters store a value and then either restyle the existing tabs or just
 * invalidate; only setShouldExpand rebuilds the tabs, and only once a pager is set. A listener
 * given to setOnPageChangeListener receives every pager event, onPageScrolled after the strip has
 * recorded it.
 */
package com.solsatra.qpbrowser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * One text tab per page of a ViewPager, the selected one underlined by an indicator that follows
 * the swipe. Tapping a tab shows its page. setIndicatorInteval insets the indicator from both
 * sides of its tab.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The scroll view's single child; child i is the tab of page i, which onDraw relies on.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    /**
     * Optional; null means pager events are not passed on.
     */
    private ViewPager.OnPageChangeListener delegateListener;
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition's tab toward the next one, as reported
     * by onPageScrolled.
     */
    private float currentOffset;
    private boolean shouldExpand;
    private int textColor = Color.DKGRAY;
    /**
     * A pixel size, applied with COMPLEX_UNIT_PX, so the default is 14px rather than 14sp.
     */
    private int textSize = 14;
    private int indicatorColor = Color.BLUE;
    private int indicatorHeight = 6;
    private int indicatorInterval;
    private int underlineColor = Color.LTGRAY;
    private int underlineHeight = 2;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the viewport so expanded tabs with weight 1 share the full visible width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this turns it on so the underline and indicator get
        // drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // E.g. a swipe halfway from page 0 to page 1 gives position 0 and offset 0.5, and
                // onDraw puts the indicator halfway between the two tabs.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (delegateListener != null) delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (delegateListener != null) delegateListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) delegateListener.onPageScrollStateChanged(state);
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // With no adapter the old tabs are still removed and none are added.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            // A tap only changes the pager's page; the pager's scroll callbacks then move the
            // indicator.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Expanded tabs get width 0 and weight 1, splitting the width evenly; otherwise each
            // is as wide as its text plus 24px padding per side.
            tabsContainer.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Synced with the pager so the indicator starts under its current page before any scroll
        // callback arrives.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // Spans the container's width, which can exceed the visible strip when the tabs scroll.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        View tab = tabsContainer.getChildAt(currentPosition);
        // With no tab at that index, as before any tab is built, only the underline is drawn.
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Interpolates both edges toward the next tab: tabs at 0–200 and 200–400 with offset 0.25
        // give left 50 and right 250.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        paint.setColor(indicatorColor);
        // The interval comes off both sides, so a 30px interval on a 200px-wide tab leaves a 140px
        // indicator.
        canvas.drawRect(left + indicatorInterval, height - indicatorHeight, right - indicatorInterval, height, paint);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Before setViewPager there are no tabs, so the flag is just stored and used by the first
        // build.
        if (pager != null) notifyDataSetChanged();
    }

    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
        updateTabStyles();
    }

    /** Text size in pixels. */
    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        // Restyles the tabs that exist now; tabs built later pick the size up through
        // notifyDataSetChanged.
        updateTabStyles();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /** Gap in pixels between the indicator and each side of its tab. */
    public void setIndicatorInteval(int intervalPx) {
        indicatorInterval = intervalPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        underlineColor = getResources().getColor(resId);
        invalidate();
    }
}
