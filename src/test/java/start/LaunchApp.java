/*
 * Brings the launcher activity to the resumed state, takes the activity it started, builds that
 * one from the same intent, then prints the visible texts of its window depth-first.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import caltavo.universal.smart.tv.remote.control.Acts.Berry_Splash;

/**
 * Starts the app on its host here, Robolectric: the launcher runs, and the screen it opens is
 * started and printed (its class and the texts it shows). Not part of the test suite; run it with
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // Only an activity already started by the end of setup() is found next; otherwise next is
        // null and the name lookup fails.
        Activity splash = Robolectric.buildActivity(Berry_Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        // Runs tasks posted to the main looper, such as callbacks the ad stubs post there, so the
        // printed screen shows their effects.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("First screen: " + type.getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view ends the walk for its whole subtree, so texts inside it are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
