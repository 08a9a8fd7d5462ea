/*
 * Scroller whose scrolls always last mScrollDuration milliseconds, 300 unless setDuration changed
 * it. Both startScroll overloads pass that value on and ignore any duration supplied by the
 * caller.
 */
package com.wellarix.thermometer.widget.customcalender;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 自定义Scroller
 */
public class DurationScroller extends Scroller {

    private int mScrollDuration = 300;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * 设置滚动时长
     *
     * @param duration 滚动时长
     */
    public void setDuration(int duration) {
        // Affects only scrolls started after this call, since startScroll reads the field at that
        // moment.
        mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }
}
