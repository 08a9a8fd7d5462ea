package com.wellarix.thermometer.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Tints the status bar with the colour under a black overlay of the given alpha (0-255); 0
     * gives the exact colour. Needs API 21; older systems keep their status bar.
     */
    public static void setStatusBarColor2(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            float keep = 1 - alpha / 255f;
            window.setStatusBarColor(Color.rgb((int) (Color.red(color) * keep + 0.5f),
                    (int) (Color.green(color) * keep + 0.5f), (int) (Color.blue(color) * keep + 0.5f)));
        }
    }

    public static void setColor(Activity activity, int color, int alpha) {
        setStatusBarColor2(activity, color, alpha);
    }
}
