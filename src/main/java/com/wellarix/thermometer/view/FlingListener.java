/*
 * Forwards the vertical velocity of each fling to LoopView.startFling and ignores the horizontal
 * velocity; returning true marks the fling as consumed.
 */
package com.wellarix.thermometer.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    final LoopView loopView;

    FlingListener(LoopView outerClass) {
        this.loopView = outerClass;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        loopView.startFling(velocityY);
        return true;
    }
}
