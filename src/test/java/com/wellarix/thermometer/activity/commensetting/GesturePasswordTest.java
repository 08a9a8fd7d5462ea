/*
 * Robolectric test of the gesture password screen: drawing the same pattern twice stores it, and
 * reopening the screen with a stored pattern switches it to clearing mode. `draw` turns cell
 * indexes into touch events on the lock view, laid out in a grid centred in that view. After each
 * gesture it waits out the screen's one-second reset. The stored pattern persists through
 * PatternStore between the two openings.
 */
package com.wellarix.thermometer.activity.commensetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.preferences.PatternStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gesture password screen, started by intent: set by drawing twice, cleared by drawing it again. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private GesturePasswordActivity open() {
        // `visible()` attaches the window so the lock view is laid out with real width and height;
        // `draw` computes touch points from those sizes.
        return Robolectric.buildActivity(GesturePasswordActivity.class, new Intent(app, GesturePasswordActivity.class))
                .setup().visible().get();
    }

    /** Draws through the given cells (0-8, row by row) of the 3x3 grid, then waits out the 1 s clear. */
    private static void draw(GesturePasswordActivity activity, int... cells) {
        View view = activity.findViewById(R.id.lock_pattern);
        // A cell is a third of the shorter side, and the grid is centred; e.g. a 900×1200 view
        // gives size 300, and cell 5 (row 1, column 2) is hit at x = 0 + 300·2.5 = 750, y = 150 +
        // 300·1.5 = 600.
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = (view.getWidth() - size * 3) / 2 + size * (cells[i] % 3 + 0.5f);
            float y = (view.getHeight() - size * 3) / 2 + size * (cells[i] / 3 + 0.5f);
            // The first cell starts the gesture with DOWN and later cells extend it with MOVE; an
            // extra UP at the last point ends it.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String tip(GesturePasswordActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv)).getText().toString();
    }

    @Test
    public void patternDrawnTwiceIsSetAndOnlyTheSamePatternClearsIt() {
        GesturePasswordActivity set = open();
        // Two identical draws set the pattern; cells 2 and 5 sit in the rightmost column, so the
        // stored text must contain a column value of 2.
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertTrue(set.isFinishing());
        assertTrue(PatternStore.getGesturePassword(app).contains("\"column\":2"));

        GesturePasswordActivity clear = open();
        // A reopened screen with a stored pattern starts in clearing mode; a different pattern
        // shows the error tip and keeps the screen open, and only the stored one empties the
        // store.
        assertEquals("绘制将取消密码", tip(clear));
        draw(clear, 0, 3, 6, 7);
        assertEquals("密码错误", tip(clear));
        assertFalse(clear.isFinishing());
        draw(clear, 0, 1, 2, 5);
        assertTrue(clear.isFinishing());
        assertEquals("", PatternStore.getGesturePassword(app));
    }
}
