/*
 * Covers the screen with four filled rectangles in the guide background colour, leaving an
 * uncovered hole around an anchor view. Each rectangle's coordinates depend on the guide type (1
 * to 4) and on the host app's package name. Callers must set anchor geometry with setAnchorViews
 * or setViewXYCoordinate before setGuideType, because applyGuideType reads the anchor, view1,
 * bottom-margin and view3 values. setGuideType computes the rect fields and invalidates, and
 * onDraw paints them. dispatchTouchEvent consumes every touch: for types 1 and 2 it reports a
 * click only when the release lands inside the hole, and for other types any release counts.
 */
package com.tormetra.publiccode.noveltranscode.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.noveltranscode.SdkVersion;
import com.tormetra.publiccode.util.DeviceUtils;

/**
 * 自定义绘制阴影View
 *
 */
public class MyGuideShadowView extends View {

    private Context context;

    // 用来绘制阴影的四个矩形
    private Rect tempRect;// 中间临时
    /**
     * rect1 always starts at (0, 0), so only its right and bottom edges are stored. For types 1
     * and 2 the hole spans rect2Left to rect2Right horizontally and rect2Bottom to rect1Bottom
     * vertically.
     */
    private int rect1Right;
    private int rect1Bottom;
    private int rect2Left;
    private int rect2Top;
    private int rect2Right;
    private int rect2Bottom;
    private int rect3Left;
    private int rect3Top;
    private int rect3Right;
    private int rect3Bottom;
    private int rect4Left;
    private int rect4Top;
    private int rect4Right;
    private int rect4Bottom;

    /**
     * guideType is read by getClickBounds and lastGuideType by dispatchTouchEvent; setGuideType
     * sets both to the same value.
     */
    private int guideType;
    private int lastGuideType;
    /**
     * Scratch array that getClickBounds fills (slots 0 to 2) and returns on every call, so callers
     * see the same array each time.
     */
    private int[] rectValues = new int[5];

    private GuideClickListener clickListener;
    private Paint shadowPaint;

    // 屏幕宽高
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;
    private int anchorX;
    private int anchorY;
    private int anchorWidth;
    private int anchorHeight;
    private int view1Height;
    private int view1Y;
    private int view3Height;
    private int anchorBottomMargin;
    private BottomPromptListener promptCallback;
    /**
     * Holds SdkVersion.isSdkBelow(23); it decides whether statusBarHeight is subtracted from or
     * added to several heights.
     */
    private boolean isNewApi;

    public MyGuideShadowView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public MyGuideShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    private void initialize() {

    }

    public MyGuideShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * 构造不同的矩形坐标位置
     */
    private int[] computeRectBounds(int type) {
        // Returns {rect1Right, rect1Bottom}. Slots stay 0 when the type, or the package for type
        // 3, matches no branch.
        int[] values = new int[2];
        // 按包名区分各浏览器的位置
        if (type == 1) {// 矩阵1
            int addRadius = DeviceUtils.dpToPx(context, 11);
            int shareW = (DeviceUtils.getScreenWidth(context)) / 5;
            // One fifth of the screen width is taken off the right edge and the addRadius offset
            // is added back. For example, width 1080 and addRadius 30 give 1080 - 216 + 30 = 894.
            values[0] = screenWidth - shareW + addRadius;
            // Uses the field anchorY here; type 2 below declares a local anchorY from view1
            // instead.
            values[1] = isNewApi ? screenHeight - statusBarHeight : anchorY + anchorHeight;

            if (context.getPackageName().contains("safebrowser") || context.getPackageName().equals("com.pcpop.popapk") || context.getPackageName().equals("com.moying.browserplus")) {
                int btnShareW = anchorWidth / 3;// 锚点View宽度的三分之一
                values[0] = (screenWidth / 2) - btnShareW;
            } else if (context.getPackageName().contains("browserpro")) {
                values[0] = (screenWidth - anchorWidth * 2) + addRadius;
                values[1] = values[1] - statusBarHeight;
            }
        } else if (type == 2) {// 矩阵2
            int deltaY = DeviceUtils.dpToPx(context, 4);// anchor偏移量
            // Local reference point: the bottom edge of view1, which shadows the anchorY field
            // inside this branch.
            int anchorY = view1Y + view1Height;
            values[0] = anchorX - deltaY;
            values[1] = isNewApi ? screenHeight : anchorY;

            if (context.getPackageName().equals("com.pcpop.popapk")) {
                values[1] = isNewApi ? (screenHeight - DeviceUtils.dpToPx(context, 54)) : anchorY;
            } else if (context.getPackageName().contains("minibrowser")) {
                values[1] = isNewApi ? (screenHeight - DeviceUtils.dpToPx(context, 135)) : anchorY;
            } else if (context.getPackageName().contains("safebrowser")) {
                values[1] = anchorY + anchorHeight - (isNewApi ? statusBarHeight * 2 : statusBarHeight);
            } else if (context.getPackageName().contains("browserpro")) {
                // This branch reads the field this.anchorY, not the local value from view1.
                values[1] = isNewApi ? this.anchorY + anchorHeight - statusBarHeight : (this.anchorY + anchorHeight - statusBarHeight);
            } else if (context.getPackageName().equals("com.moying.browserplus")) {
                values[1] = isNewApi ? (screenHeight - DeviceUtils.dpToPx(context, 78)) : anchorY;
            }
        } else if (type == 3) {// 矩阵3
            // Only this package gets type 3 coordinates; others receive {0, 0}.
            if (context.getPackageName().equals("com.moying.browserplus")) {
                values[0] = screenWidth / 3 + DeviceUtils.dpToPx(context, 15);
                values[1] = screenHeight;
            }
        } else if (type == 4) {// 矩阵4
            if (context.getPackageName().equals("com.jx.privatebrowser")) {
                values[0] = DeviceUtils.dpToPx(context, 7);
            } else {
                values[0] = DeviceUtils.dpToPx(context, 12);
            }
            values[1] = screenHeight;
        }
        return values;
    }


    /**
     * 构造点击区域矩形位置
     */
    private int[] getClickBounds(float proY) {
        // Slot 0 is the hole's top (rect2Bottom), slot 1 its bottom (rect3Bottom, which equals
        // rect1Bottom for types below 4), and slot 2 the touch y.
        rectValues[0] = rect2Bottom;
        rectValues[1] = rect3Bottom;

        // Raw screen y is shifted up by the status bar height when isNewApi is set, to match the
        // rect coordinates.
        int posY = isNewApi ? (int) (proY - statusBarHeight) : (int) proY;
        rectValues[2] = posY;
        // For type 2 these three packages always subtract the status bar height, regardless of
        // isNewApi.
        if (guideType == 2) {
            switch (context.getPackageName()) {
                case "com.jx.fastbrowser":
                case "com.moying.browserplus":
                case "com.pcpop.popapk":
                    rectValues[2] = (int) (proY - statusBarHeight);
                    break;
                default:
                    break;
            }
        }
        return rectValues;
    }

    /**
     * 根据不同引导类型显示绘制不同阴影区域
     */
    private void applyGuideType(int guideType) {

        // Screen metrics are re-read on every call, so each guide type starts from fresh values
        // before any per-type adjustment.
        screenWidth = DeviceUtils.getScreenWidth(context);
        screenHeight = DeviceUtils.getScreenHeight(context);
        statusBarHeight = DeviceUtils.getStatusBarHeight(context);
        isNewApi = SdkVersion.isSdkBelow(23);
        lastGuideType = guideType;
        if (guideType == 1) {// 矩阵1
            int addRadius = DeviceUtils.dpToPx(context, 11);
            // computeRectBounds reads screenWidth, screenHeight, statusBarHeight and isNewApi, so
            // those fields must be set first.
            int[] coordinate = computeRectBounds(guideType);
            rect1Right = coordinate[0];
            rect1Bottom = coordinate[1];
            if (context.getPackageName().contains("browserpro")) {
                rect1Bottom = isNewApi ? rect1Bottom + statusBarHeight : rect1Bottom;
            }
            // rect2 starts where rect1 ends, forming the band above the hole.
            rect2Left = rect1Right;
            rect2Top = 0;
            rect2Right = screenWidth - addRadius;
            // The hole is one anchor height tall, ending at rect1Bottom.
            rect2Bottom = rect1Bottom - anchorHeight;

            if (context.getPackageName().contains("safebrowser") || context.getPackageName().equals("com.pcpop.popapk") || context.getPackageName().equals("com.moying.browserplus")) {
                int btnShareW = anchorWidth / 3;// 锚点View宽度的三分之一
                rect2Left = rect1Right;
                rect2Right = rect2Left + (btnShareW * 2);
            } else if (context.getPackageName().contains("browserpro")) {
                rect2Right = rect2Right - anchorWidth;
                rect3Top = 0;
                rect3Right = screenWidth;
                rect3Bottom = rect1Bottom;
            }
        } else if (guideType == 2) { // 矩阵2

            // screenHeight is changed before computeRectBounds and the setX3/setX4 calls, which
            // all read it; moving this line would shift every rect that uses the screen bottom.
            screenHeight = isNewApi ? screenHeight - statusBarHeight : screenHeight + statusBarHeight;
            int[] coordinate = computeRectBounds(guideType);
            int deltaSize = DeviceUtils.dpToPx(context, 4);// anchor偏移量
            rect1Right = coordinate[0];
            rect1Bottom = coordinate[1];
            rect2Left = rect1Right;
            rect2Top = 0;
            // The hole is the anchor width plus 4 dp of slack on each side, starting at anchorX -
            // 4 dp.
            rect2Right = rect1Right + anchorWidth + deltaSize * 2;
            rect2Bottom = rect1Bottom - anchorBottomMargin;

            if (context.getPackageName().equals("com.pcpop.popapk")) {
                rect2Bottom += DeviceUtils.dpToPx(context, 56);
            } else if (context.getPackageName().contains("safebrowser")) {
                rect1Bottom = coordinate[1];
                // This package stacks two anchor heights and view3's height above rect1Bottom.
                rect2Bottom = rect1Bottom - anchorHeight * 2 - view3Height;
            } else if (context.getPackageName().contains("minibrowser")) {
                rect2Bottom = rect2Bottom - statusBarHeight;
            } else if (context.getPackageName().contains("browserpro")) {
                rect2Bottom = rect1Bottom - anchorHeight - view3Height;
                // For this package, computing type 2 also notifies the bottom-prompt callback, if
                // one is set.
                if (promptCallback != null) {
                    promptCallback.onPromptClick();
                }
            } else if (context.getPackageName().equals("com.moying.browserplus")) {
                rect2Bottom = rect2Bottom + anchorBottomMargin - DeviceUtils.dpToPx(context, 64);
            }
        } else if (guideType == 3) { // 矩阵3

            screenHeight = isNewApi ? screenHeight - statusBarHeight : screenHeight + statusBarHeight;
            int[] coordinate = computeRectBounds(guideType);
            // Other packages keep whatever rect1 and rect2 values an earlier type left.
            if (context.getPackageName().equals("com.moying.browserplus")) {
                rect1Right = coordinate[0];
                rect1Bottom = coordinate[1];
                rect2Left = rect1Right;
                rect2Bottom = 0;
                // Equals screenWidth - rect1Right, so rect2 is centred. For example, width 1080
                // and rect1Right 405 give rect2Right 675.
                rect2Right = rect1Right + (screenWidth - rect1Right * 2);
                rect2Bottom = DeviceUtils.dpToPx(context, 48);
            }
        } else if (guideType == 4) { // 矩阵4

            screenHeight = isNewApi ? screenHeight - statusBarHeight : screenHeight + statusBarHeight;
            int[] coordinate = computeRectBounds(guideType);
            // For type 4, rect1 is a full-height strip on the left edge.
            rect1Right = coordinate[0];
            rect1Bottom = coordinate[1];
            rect2Left = rect1Right;
            rect2Top = 0;
            if (context.getPackageName().equals("com.jx.privatebrowser")) {
                rect2Right = screenWidth - DeviceUtils.dpToPx(context, 122);
            } else {
                rect2Right = screenWidth - DeviceUtils.dpToPx(context, 107);
            }
            // rect2 is a 6 dp strip across the top, so the hole lies between 6 dp and rect3Top (40
            // dp) down, and between rect1Right and rect2Right across.
            rect2Bottom = DeviceUtils.dpToPx(context, 6);
        }

        // rect3 and rect4 are derived from rect1/rect2, so these calls must come after the
        // per-type block.
        setX3Coordinate(guideType);
        setX4Coordinate(guideType);
    }

    /**
     * 创建画笔
     */
    private Paint createPaint(int guideBg) {
        // A new Paint is built on each call and also stored in shadowPaint.
        shadowPaint = new Paint();
        shadowPaint.setColor(context.getResources().getColor(guideBg));
        shadowPaint.setStyle(Paint.Style.FILL);
        return shadowPaint;
    }

    /**
     * 设置X区域坐标
     */
    private void setX3Coordinate(int guideType) {
        // For type 4, rect3 fills the column under the hole from 40 dp to the screen bottom.
        if (guideType == 4) {
            rect3Left = rect1Right;
            rect3Top = DeviceUtils.dpToPx(context, 40);
            rect3Right = rect2Right;
            rect3Bottom = screenHeight;
        } else {
            // For other types, rect3 covers everything right of rect2Right down to rect1Bottom.
            rect3Left = rect2Right;
            rect3Top = 0;
            rect3Right = screenWidth;
            rect3Bottom = rect1Bottom;
        }
    }

    private void setX4Coordinate(int guideType) {
        // For types below 4, rect4 is the full-width band from rect1Bottom to the screen bottom.
        if (guideType < 4) {
            rect4Left = 0;
            rect4Top = rect1Bottom;
            rect4Right = screenWidth;
            rect4Bottom = screenHeight;
            // For type 3 in this package, rect4 is narrowed to the column between rect2Left and
            // rect3Left, starting 40 dp below rect2.
            if (guideType == 3 && context.getPackageName().equals("com.moying.browserplus")) {
                rect4Left = rect2Left;
                rect4Top = rect2Bottom + DeviceUtils.dpToPx(context, 40);
                rect4Right = rect3Left;
            }
        } else if (guideType == 4) {
            // For type 4, rect4 covers everything right of rect2Right over the full height.
            rect4Left = rect2Right;
            rect4Top = 0;
            rect4Right = screenWidth;
            rect4Bottom = screenHeight;
        } else {
            // For any type above 4, rect4 is empty and draws nothing.
            rect4Left = 0;
            rect4Top = 0;
            rect4Right = 0;
            rect4Bottom = 0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is examined, using raw screen coordinates.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            float cX = ev.getRawX();
            int[] range = getClickBounds(ev.getRawY());
            float cy2 = range[2];
            // For types 1 and 2, a click fires only if the release falls inside the hole.
            if (lastGuideType < 3) {
                if (cX >= rect2Left && cX <= rect2Right && cy2 >= range[0] && cy2 <= range[1]) {
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
            } else if (clickListener != null) {
                clickListener.onClick();
            }
        }

        // Returning true without calling super consumes every touch, so views underneath and this
        // view's onTouchEvent never receive it.
        return true;
    }

    /**
     * 设置锚点相关坐标位置
     */
    public void setAnchorViews(View anchorView, View view1, View view2, View view3) {
        // 获取锚点位置参考数据
        int[] xy = DeviceUtils.getViewLocation(anchorView);
        // xy holds the anchor's x and y from DeviceUtils.getViewLocation.
        int ax = xy[0];
        int ay = xy[1];
        anchorWidth = anchorView.getMeasuredWidth();
        anchorHeight = anchorView.getMeasuredHeight();
        // 参考位置坐标
        anchorX = ax;
        anchorY = ay;
        // Null reference views are skipped, and their fields keep earlier values (0 if never set).
        if (view1 != null) {
            view1Height = view1.getMeasuredHeight();
            view1Y = DeviceUtils.getViewLocation(view1)[1]; // 第一参考点
        }
        if (view2 != null) {
            // view2's layout params must be RelativeLayout.LayoutParams, or this cast throws
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view2.getLayoutParams();
            anchorBottomMargin = layoutParams.bottomMargin; //第二参考点
        }
        if (view3 != null) {
            view3Height = view3.getMeasuredHeight();// view3高度
        }

    }

    public Context getmContext() {
        return context;
    }

    /**
     * Replacing the context changes which package-name branches later computations take.
     */
    public void setmContext(Context mContext) {
        this.context = mContext;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint and Rect objects are allocated on every draw, which the annotation above
        // acknowledges.
        Paint shadowPaint = createPaint(R.color.dialog_guide_bg);// 阴影效果
        // rect1 is drawn from the origin; the other three use all four stored edges.
        tempRect = new Rect(0, 0, rect1Right, rect1Bottom);
        canvas.drawRect(tempRect, shadowPaint);
        tempRect = new Rect(rect2Left, rect2Top, rect2Right, rect2Bottom);
        canvas.drawRect(tempRect, shadowPaint);
        tempRect = new Rect(rect3Left, rect3Top, rect3Right, rect3Bottom);
        canvas.drawRect(tempRect, shadowPaint);
        tempRect = new Rect(rect4Left, rect4Top, rect4Right, rect4Bottom);
        canvas.drawRect(tempRect, shadowPaint);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the type, recomputes all rect fields, then requests a redraw.
     */
    public void setGuideType(int guideType) {
        this.guideType = guideType;
        applyGuideType(guideType);
        invalidate();
    }

    /**
     * This callback is invoked from applyGuideType only for type 2 in the browserpro package.
     */
    public void setIBottmPromptView(BottomPromptListener callback) {
        this.promptCallback = callback;
    }

    public interface BottomPromptListener {
        void onPromptClick();
    }

    public void setMyOnClickListener(GuideClickListener listener) {
        this.clickListener = listener;
    }

    public interface GuideClickListener {
        void onClick();
    }

    /**
     * Sets only the anchor fields; the view1, bottom-margin and view3 values keep their previous
     * values.
     */
    public void setViewXYCoordinate(View anchorView) {
        setAnchorViews(anchorView, null, null, null);
    }
}
