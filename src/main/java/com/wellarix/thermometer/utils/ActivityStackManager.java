package com.wellarix.thermometer.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

/**
 * The app's open activities, newest last. BaseActivity pushes every activity; nothing pops on
 * onDestroy, so activities closed by a plain finish() are dropped when the top is looked up.
 */
public class ActivityStackManager {
    private static ActivityStackManager instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.push(activity);
    }

    // HomeActivity.instance may be null here; a later finish() by the caller is harmless.
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activities.remove(activity);
        activity.finish();
    }

    public void finishTopActivity() {
        finishActivity(getTopActivity());
    }

    // Never a finishing or destroyed activity; null when none is open.
    public Activity getTopActivity() {
        synchronized (activities) {
            Iterator<Activity> it = activities.iterator();
            while (it.hasNext()) {
                Activity activity = it.next();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    it.remove();
                }
            }
            return activities.isEmpty() ? null : activities.peek();
        }
    }

    public void exitApp(Context context) {
        synchronized (activities) {
            for (Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
        }
    }
}
