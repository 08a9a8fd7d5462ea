/*
 * Checks that getTopActivity skips an activity finished outside the manager, that finishActivity
 * accepts null, and that finishTopActivity finishes the activity left on top.
 */
package com.wellarix.thermometer.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackManagerTest {

    @Test
    public void finishedActivitiesLeaveTheTop() {
        ActivityStackManager stack = ActivityStackManager.getInstance();
        // Robolectric's setup() takes each activity through creation to resumed before it is
        // pushed.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        stack.push(home);
        stack.push(screen);
        screen.finish(); // a plain finish(), not through the manager
        // screen was finished but never removed through the manager, so getTopActivity must skip
        // it.
        assertSame(home, stack.getTopActivity());

        stack.finishActivity(null); // HomeActivity.instance may be null
        stack.finishTopActivity();
        // Proves finishTopActivity called finish on home.
        assertTrue(home.isFinishing());
        assertNotSame(home, stack.getTopActivity()); // earlier tests may leave their screens below
    }
}
