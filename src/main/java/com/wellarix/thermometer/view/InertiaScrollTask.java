/*
 * Timer task that turns a fling velocity into a slowing scroll of LoopView.scrollOffset. It posts
 * a redraw message on each tick and posts the fling-finished message once the speed falls to 20 or
 * below.
 */
package com.wellarix.thermometer.view;

import java.util.TimerTask;

final class InertiaScrollTask extends TimerTask {
    final LoopView loopView;

    float speed;
    final float velocityY;

    InertiaScrollTask(LoopView loopView, float velocityY) {
        this.loopView = loopView;
        this.velocityY = velocityY;
        // Integer.MAX_VALUE marks that the first run has not yet clamped the velocity to at most
        // 2000 either way.
        speed = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (speed == Integer.MAX_VALUE) {// 此时为第一次速度
            if (Math.abs(velocityY) > 2000F) { // 速度过大时 减速
                if (velocityY > 0.0F) {
                    this.speed = 2000F;
                } else {
                    this.speed = -2000F;
                }
            } else {
                this.speed = velocityY;
            }
        }
        if (Math.abs(speed) >= 0.0F && Math.abs(speed) <= 20.0F) { //滚动计算 结束
            loopView.cancelTask();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }
        // Each tick moves speed/100 pixels, truncated: speed 2000 moves 20 px, and speed 150 moves
        // 1 px.
        int px = (int) ((float) 10 * speed * 1 / 1000);
        loopView.scrollOffset -= px;
        if (!loopView.cyclic) {
            // In non-cyclic mode the offset is clamped to the first and last items, and speed is
            // reset to 40 (or -40). After the 20 step below, the next tick sees 20 and ends the
            // scroll.
            float itemHeight = loopView.lineSpacing * loopView.itemHeight;
            if (loopView.scrollOffset <= (int) ((-loopView.startIndex) * itemHeight)) { // 第一个不能向下滚动
                speed = 40F;
                loopView.scrollOffset = (int) ((-loopView.startIndex) * itemHeight);
            } else if (loopView.scrollOffset >= (int) ((loopView.items.size() - 1 - loopView.startIndex) * itemHeight)) {
                // 最后一个不能向上滚动
                loopView.scrollOffset = (int) ((loopView.items.size() - 1 - loopView.startIndex) * itemHeight);
                speed = -40F;
            }
        }
        if (speed < 0.0F) {// 减速
            speed += 20F;
        } else {
            speed -= 20F;
        }
        loopView.handler.sendEmptyMessage(1000);
    }
}
