/*
 * Turns the numeric messages posted by the timer tasks into LoopView calls on the handler's
 * thread: redraw, start a FLING-state scroll, or notify the selection.
 */
package com.wellarix.thermometer.view;

import android.os.Handler;
import android.os.Message;

final class LoopHandler extends Handler {
    final LoopView loopView;

    public static final int MSG_INVALIDATE = 1000;
    public static final int MSG_FLING = 2000;
    public static final int MSG_SELECT = 3000;

    LoopHandler(LoopView outerClass) {
        this.loopView = outerClass;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Codes other than the three constants are ignored. The tasks post these values as
        // literals, so the two must stay matched.
        switch (msg.what) {
            case MSG_INVALIDATE:
                loopView.invalidate();
                break;
            case MSG_FLING:
                loopView.startScroll(LoopView.ScrollState.FLING);
                break;
            case MSG_SELECT:
                loopView.notifySelected();
                break;
        }
    }
}
