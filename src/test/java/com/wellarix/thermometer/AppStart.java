/*
 * The server stays open for the whole walk through launched screens and is stopped in finally, so
 * a failing activity still frees the port.
 */
package com.wellarix.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellarix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;

/**
 * Starts the app: the stand-in server on the port of -Dwellarix.server, then the manifest's launcher activity under
 * Robolectric, following each screen it starts, and prints the screen it reaches (activity and visible texts).
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Only the port of the wellarix.server property is used; the other two arguments are
        // passed to the server unchanged.
        StubServer server = new StubServer(URI.create(System.getProperty("wellarix.server")).getPort(), new byte[4096], "1.1");
        server.start();
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = null;
            // Each pass builds one activity through create, start and resume, idles the main
            // looper for 3 s so delayed posts run, then takes the next started intent; the loop
            // ends when none was started, and activity holds the last screen.
            while (intent != null) {
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                System.out.println("Started " + activity.getClass().getName());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("Screen: " + activity.getClass().getName() + "\nTexts:" + texts);
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A hidden or gone view is skipped with its whole subtree, so only what is shown is
        // printed, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
