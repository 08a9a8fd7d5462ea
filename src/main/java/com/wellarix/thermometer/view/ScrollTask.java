/*
 * Timer task that shifts LoopView.scrollOffset by total pixels, moving 10% of the remainder per
 * tick but never less than 1. When done, it posts the selection message.
 */
package com.wellarix.thermometer.view;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {
    final LoopView loopView;

    int total;

    int remain;

    int step;

    ScrollTask(LoopView loopView, int total) {
        this.loopView = loopView;
        this.total = total;
        remain = Integer.MAX_VALUE;
        step = 0;
    }

    @Override
    public final void run() {
        if (remain == Integer.MAX_VALUE) {
            remain = total;
        }
        // Truncation gives a step of 0 while remain is under 10 in size, and that step is replaced
        // by 1 or -1. For example, total -7 moves -1 per tick for seven ticks.
        step = (int) ((float) remain * 0.1F);
        if (step == 0) {
            if (remain < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }
        // The task stops on the tick after remain reaches 0.
        if (Math.abs(remain) <= 0) {
            loopView.cancelTask();
            loopView.handler.sendEmptyMessage(3000);
        } else {
            loopView.scrollOffset += step;
            loopView.handler.sendEmptyMessage(1000);
            remain = remain - step;
        }
    }
}
