/*
 * FrameLayout that pans its first child in both directions. Children are measured with UNSPECIFIED
 * specs, so they keep their natural size. Drags turn into scrollBy calls, and the overridden
 * scrollTo clamps every offset so the child never scrolls past the view's edges. onLayout
 * reapplies that clamp after size changes, and refreshChild remeasures the child right away when
 * its content changes between layout passes.
 */
package com.selvovia.iot_innovation_2.GlobalModule.GlobalView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 全方向滚动视图：子视图不受本视图大小限制，单指拖动同时横向、纵向滚动
 */
public class OmnidirectionalScrollView extends FrameLayout {

    private float lastX;
    private float lastY;

    public OmnidirectionalScrollView(Context context) {
        super(context);
    }

    public OmnidirectionalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 子视图按自身大小测量（两个方向都不受限制）
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-clamps the current offset against the new sizes, for example after the view grows or
        // the child shrinks.
        scrollTo(getScrollX(), getScrollY());
    }

    /**
     * 子视图内容改变后，立即重新测量、布局子视图，使 scrollTo 按新的大小限定
     */
    public void refreshChild() {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        requestLayout();
    }

    // 滚动范围限定在子视图之内
    @Override
    public void scrollTo(int x, int y) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Example: a child 1000 wide in a view 400 wide allows x from 0 to 600. A child
            // narrower than the view gives a negative limit, so x is held at 0.
            x = Math.max(0, Math.min(x, child.getMeasuredWidth() - getWidth()));
            y = Math.max(0, Math.min(y, child.getMeasuredHeight() - getHeight()));
        }
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 不足1像素的移动留到下次
                int dx = (int) (lastX - event.getX());
                int dy = (int) (lastY - event.getY());
                scrollBy(dx, dy);
                lastX -= dx;
                lastY -= dy;
                break;
        }
        // Returning true for every event, including DOWN, is what keeps the following MOVE events
        // coming to this view.
        return true;
    }
}
