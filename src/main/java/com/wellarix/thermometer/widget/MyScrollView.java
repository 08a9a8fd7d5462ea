/*
 * Intercepts touch events for scrolling only when the gesture moves more vertically than
 * horizontally, leaving horizontal drags to child views.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 只在纵向滑动时拦截触摸事件
 */
public class MyScrollView extends ScrollView {
    private GestureDetector gestureDetector;

    View.OnTouchListener touchListener;

    public MyScrollView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the detector only sees events the ScrollView itself would
        // intercept, and both checks must agree.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Example: a move of 5 px down and 12 px sideways returns false, so it is not
            // intercepted.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
