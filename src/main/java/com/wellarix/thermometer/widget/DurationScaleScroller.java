/*
 * Stretches or shrinks the duration of every five-argument startScroll by a settable factor before
 * passing it to the platform Scroller. The scale starts at 1, so durations stay unchanged until
 * setScale is called.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that multiplies the duration of every scroll by a configurable scale.
 */
public class DurationScaleScroller extends Scroller {
    private double scale=1d;

    public DurationScaleScroller(Context context) {
        super(context);
    }

    public DurationScaleScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScale(double scale){
        this.scale=scale;
    }
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The cast truncates toward zero: a duration of 250 with scale 0.3 gives 75.0, passed on
        // as 75.
        double tmpDuration = duration*scale;
        super.startScroll(startX,startY,dx,dy,(int)tmpDuration);
    }
}
