/*
 * Walks the first run that stands between the remote's entry and the core remote. The entry
 * forwards to Berry_FirstRunActivity, whose terms and disclosure pages lead to a coarse-location
 * request. A shared helper answers that request either way. The tests then check the denied screen
 * or the forward to the core remote, and that a second open skips the first run.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import caltavo.universal.smart.tv.remote.control.R;

/** The first run before the core remote: terms, disclosure, then the location permission. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one permission the first run is expected to ask for.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Opens the remote as the brand lists do, reads both pages and answers the permission dialog. */
    private ActivityController<Berry_FirstRunActivity> answerTermsAndPermission(int answer) {
        Robolectric.buildActivity(Berry_RemoteActivity.class).setup();
        // On a fresh app the entry must forward to the first run.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Berry_FirstRunActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<Berry_FirstRunActivity> controller = Robolectric.buildActivity(Berry_FirstRunActivity.class, next).setup();
        Berry_FirstRunActivity activity = controller.get();
        activity.findViewById(R.id.agreement_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.disclosure_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LOCATION[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow as well keeps any later permission check in line with the answer
        // given.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(LOCATION);
        // Request code 1 is the one the activity is expected to use; the result is delivered
        // directly.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{answer});
        controller.pause().resume(); // the dialog closes
        return controller;
    }

    @Test
    public void refusingTheLocationShowsTheDeniedScreen() {
        Berry_FirstRunActivity activity = answerTermsAndPermission(PackageManager.PERMISSION_DENIED).get();
        // On refusal both the content and the denied screen are visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_content).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_denied_screen).getVisibility());
        // Exit must finish the activity.
        activity.findViewById(R.id.exit).performClick();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void allowingTheLocationOpensTheCoreRemoteThenAndLater() {
        Berry_FirstRunActivity activity = answerTermsAndPermission(PackageManager.PERMISSION_GRANTED).get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(berry_CoreRemoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
        // the answers are kept: the next time the remote opens at once
        Robolectric.buildActivity(Berry_RemoteActivity.class).setup();
        // The start read earlier was removed from the queue, so this reads the second open's.
        assertEquals(berry_CoreRemoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
