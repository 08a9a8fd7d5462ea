/*
 * Hosts one child and, on each layout while enabled, stretches the child to the scroll view's
 * height. If the child is at least as wide as the viewport, it also asks to bring the child's
 * right end into view, so the newest data shows first. Calling setLayoutEnabled(false) turns this
 * off so later layouts keep the user's scroll position.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.wellarix.thermometer.R;

/**
 * 用于实现首次进入定位到最新一条数据位置
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    /**
     * Stays true until the owner turns it off, typically after the first positioning.
     */
    private boolean layoutEnabled = true;
    private Rect childRect = new Rect();

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(getResources().getColor(R.color.color_bbt_line_bg));
    }

    /**
     * 是否能够计算子View的大小
     *
     * @param enabled
     */
    public void setLayoutEnabled(boolean enabled) {
        layoutEnabled = enabled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (layoutEnabled) {
            View childView = getChildAt(0);
            // Requires exactly one child, since getChildAt(0) is used without a null check.
            if (childView.getWidth() >= getWidth()) {
                childView.layout(0, 0, childView.getWidth(), getHeight());
                // Example: child 2000 px wide in a 1080 px viewport gives the rectangle 920 to
                // 2000 plus right padding. Passing false lets the scroll be animated rather than
                // immediate.
                childRect.left = childView.getWidth() - getWidth();
                childRect.right = childView.getWidth() + getPaddingRight();
                childRect.top = 0;
                childRect.bottom = getHeight();
                requestChildRectangleOnScreen(childView, childRect, false);
            } else {
                // A child narrower than the viewport is stretched to the full width and height.
                childView.layout(0, 0, getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
