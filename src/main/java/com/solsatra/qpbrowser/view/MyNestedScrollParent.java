/*
 * Lays out a header and a content child, clamps vertical scrolling to the header's height, and
 * inspects every touch before its children see it. On release, vertical drags and the nested
 * scroll amount reported by a scrolling child become show or hide requests. Fast horizontal swipes
 * that start at a screen edge become page-change requests. Both kinds go through callbacks set by
 * the owner. Decisions read and write static flags in BrowserApplication and AppConstants, and
 * only a page-changing swipe keeps the up event from the children.
 */
package com.solsatra.qpbrowser.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import com.solsatra.qpbrowser.BrowserApplication;
import com.solsatra.qpbrowser.utils.AppConstants;
import com.solsatra.qpbrowser.utils.BrowserUtils;

public class MyNestedScrollParent extends LinearLayout implements NestedScrollingParent {
    private RelativeLayout  headerLayout;
    /**
     * Sum of dy from onNestedPreScroll since the last evaluated release; upward finger movement
     * adds positive values.
     */
    int scrollDistance=0;
    private NestedScrollingParentHelper scrollHelper;
    /**
     * Header height, read on the first layout that yields a positive height; scrollTo() clamps to
     * it.
     */
    private int maxScrollY;
    private float  downX;//按下X坐标
    private float  downY;//按下Y坐标
    int screenWidth ;//屏幕宽
    private int touchSlop;//检测到的滑动最小距离
    /**
     * Twice the system minimum fling velocity; dispatchTouchEvent multiplies it by 5 again.
     */
    private int flingThreshold;//甩动阀值速度
    private VelocityTracker  velocityTracker;
    private int activePointerId;
    private int maxFlingVelocity;
    /**
     * Absolute horizontal speed in px/s from the latest move event, read on the following up
     * event.
     */
    private float flingVelocity=0;
    OnChangePageCallback changePageCallback;
    OnShowHideAnimationCallback showHideCallback;

    public MyNestedScrollParent(Context context) {
        super(context);
        initDisplay(context);
    }

    public MyNestedScrollParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDisplay(context);
    }

    //获取屏幕宽度，获取ViewConfiguration的一些固定值
    private void initDisplay(Context context) {
        scrollHelper = new NestedScrollingParentHelper(this);
        DisplayMetrics dm = new DisplayMetrics();
        // The context must be an Activity; any other context throws ClassCastException here.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        flingThreshold = vc.getScaledMinimumFlingVelocity()*2;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

    }

    //流程3-----给VelocityTracker添加用户事件
    private void addVelocityMovement(MotionEvent event){
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    //流程4-----释放VelocityTracker
    private void releaseVelocityTracker(){
        if(velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // X is in screen coordinates but Y is in this view's coordinates. The down positions are
        // stored the same way, so each delta compares like with like. dx keeps its sign (negative
        // when moving left), while dy is absolute.
        final float rawX=event.getRawX();
        final float rawY=event.getY();
        final float dx = rawX-downX;
        final float dy = Math.abs(rawY-downY);

        //流程1----将当前事件添加进VelocityTracker中
        addVelocityMovement(event);
        final VelocityTracker tracker = velocityTracker;
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Velocity follows the first pointer of the gesture.
                activePointerId = event.getPointerId(0);
                downX=rawX;
                downY=rawY;
                // Each gesture starts marked as not horizontal; the up branch clears the flag for
                // a horizontal drag.
                AppConstants.notHorizontalSwipe = true;
                break;

            case MotionEvent.ACTION_MOVE:
                //流程2----计算速度
                tracker.computeCurrentVelocity(1000,maxFlingVelocity);
                flingVelocity=Math.abs(tracker.getXVelocity(activePointerId));
                break;

            case MotionEvent.ACTION_UP:
                if (!BrowserApplication.isOnHomePage && !BrowserApplication.isFullscreenActive && !BrowserApplication.isFullscreen) {
                    // currentDy is positive when the finger moved down. A nested scroll sum above
                    // dpToPx(40), or an upward drag longer than that, requests mode 0. Otherwise,
                    // a downward drag longer than dpToPx(40) and shorter than dpToPx(250) requests
                    // mode 1, and anything else requests nothing.
                    int currentDy = (int)(event.getY() - downY);
                    if (scrollDistance > BrowserUtils.dpToPx(40) || currentDy < -BrowserUtils.dpToPx(40)) {
                        if (showHideCallback != null) {
                            showHideCallback.onShowHideAnimation(0);
                        }
                    } else {
                        if (currentDy > BrowserUtils.dpToPx(40)
                                && currentDy < BrowserUtils.dpToPx(250)) {
                            if (showHideCallback != null) {
                                showHideCallback.onShowHideAnimation(1);
                            }
                        }
                    }
                    scrollDistance = 0;
                }
                // This runs for every release, whether or not the swipe began at an edge.
                if(Math.abs(dx)>touchSlop&&Math.abs(dx)>dy){
                    AppConstants.notHorizontalSwipe = false;
                }
                // 只处理从屏幕左右边缘开始的滑动
                if(!(downX>BrowserUtils.dpToPx(20) && (screenWidth-downX)>BrowserUtils.dpToPx(20))&&velocityTracker!=null){
                    // Edge swipes that begin in the top dpToPx(80) of this view are ignored.
                    if (downY<BrowserUtils.dpToPx(80)) {
                        break;
                    }
                    // Velocity must exceed flingThreshold * 5 and be at most maxFlingVelocity.
                    // Because the tracker caps at maxFlingVelocity, a capped fling is accepted.
                    // Example: minimum fling 50 px/s gives a threshold of 100, so more than 500
                    // px/s is required.
                    if((flingThreshold*5)>=flingVelocity || flingVelocity>maxFlingVelocity){
                        break;
                    }
                    // A left swipe must move more than touchSlop and more horizontally than
                    // vertically, and it must start at the right edge, past the screen's middle.
                    if(Math.abs(dx)>touchSlop&&Math.abs(dx)>dy&&dx<0){
                        //左滑
                        if(downX<screenWidth*0.5){
                            break;
                        }
                        // The first qualifying left swipe only sets leftSwipeArmed. A later one
                        // changes page if leftSwipeEnabled is set. This class never clears
                        // leftSwipeArmed.
                        if (!AppConstants.leftSwipeArmed) {
                            AppConstants.leftSwipeArmed = true;
                            break;
                        }
                        else {
                            if (AppConstants.leftSwipeEnabled) {
                                // changePageCallback is called without a null check, so it must be
                                // set before a page-changing swipe can happen.
                                changePageCallback.onChangePage(0);
                                // Returning true keeps this up event from reaching the children.
                                return true;
                            }
                        }
                    }
                    else if (Math.abs(dx)>touchSlop&&Math.abs(dx)>dy&&dx>0){
                        // A right swipe must start at the left edge, before the screen's middle.
                        if(downX>screenWidth*0.5){
                            break;
                        }
                        //右滑
                        if (AppConstants.rightSwipeEnabled) {
                            changePageCallback.onChangePage(1);
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The tracker is recycled only here; an up event leaves it in place for the next
                // gesture.
                releaseVelocityTracker();
                break;
        }
        try {
            // An exception from the children's handling is swallowed, and the event is reported as
            // handled.
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a RelativeLayout and the second a FrameLayout, or these casts
        // throw.
        headerLayout = (RelativeLayout) getChildAt(0);
        FrameLayout contentLayout = (FrameLayout) getChildAt(1);
        final ViewTreeObserver observer = headerLayout.getViewTreeObserver();//为header的视图树增加监听事件
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() { //当在一个视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变时，所要调用的回调函数的接口类
                // The listener stays registered, but once maxScrollY is positive, later layouts do
                // not change it.
                if(maxScrollY<=0) {
                    maxScrollY = headerLayout.getMeasuredHeight();//header的实际高度
                }
            }
        });
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Every nested scroll is accepted whatever its axes, so onNestedPreScroll sees all of a
        // child's scrolling.
        return true;
    }

    //用户滑动父view，父view先于子view获取到用户滑动的距离
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // consumed is left untouched, so the child still scrolls the full amount; only dy is
        // counted.
        scrollDistance += dy;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        scrollHelper.onNestedScrollAccepted(child,target,axes);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Flings are never taken, so the child flings on its own.
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        // Reports no axes rather than the ones the helper recorded.
        return 0;
    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollHelper.onStopNestedScroll(target);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Example: before the header is measured, maxScrollY is 0, so every y becomes 0. With a
        // 200 px header, y = 250 lands at 200 and y = -5 at 0.
        if(y<0){
            y=0;
        }
        if(y>maxScrollY){
            y=maxScrollY;
        }
        super.scrollTo(x,y);//纵向滑动限制在0到header高度之间
    }

    public void setOnChangePageCallback(OnChangePageCallback onChangePageCallback) {
        this.changePageCallback = onChangePageCallback;
    }

    public void setOnShowHideAnimationCallback(OnShowHideAnimationCallback callback) {
        this.showHideCallback = callback;
    }

    public interface OnChangePageCallback{
        /**
         * i is 0 for a left swipe from the right edge and 1 for a right swipe from the left edge.
         */
        void onChangePage(int i);
    }

    public interface OnShowHideAnimationCallback {
        /**
         * mode is 0 after an upward drag or enough nested scrolling, and 1 after a moderate
         * downward drag.
         */
        void onShowHideAnimation(int mode);
    }
}
