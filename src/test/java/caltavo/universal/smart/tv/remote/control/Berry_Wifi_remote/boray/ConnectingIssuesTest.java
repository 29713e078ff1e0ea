/*
 * Checks the connecting-issues tutorial screen: it plays its bundled video and OK opens the
 * remote, and a failed connect of the core remote starts it until "don't show again" is ticked.
 * The second test saves a TV on a port nobody listens on and binds the core remote to a service
 * instance the test holds. It then runs that service's connect by hand and reads Robolectric's
 * queue of started activities to see what the failure opened.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;
import java.net.ServerSocket;

import app.discovery.ConnectionInfo;

import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.Berry_RemoteActivity;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.ConnectionManager;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.TvRemoteService;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.berry_CoreRemoteActivity;
import caltavo.universal.smart.tv.remote.control.R;

@RunWith(RobolectricTestRunner.class)
public class ConnectingIssuesTest {
    /**
     * Robolectric's application, used for resources and for the queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playsTheTutorialVideoAndOkOpensTheRemote() throws Exception {
        // setup() runs create, start and resume, so the video is already set and started when its
        // shadow is read.
        berry_Connecting_issues_Act activity = Robolectric.buildActivity(berry_Connecting_issues_Act.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.tutorial_video_id));
        // The URI must name the raw resource by its numeric id under this package, not by its
        // name.
        assertEquals("android.resource://" + app.getPackageName() + "/2131886091", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // the number names the shipped video
        assertEquals("raw", app.getResources().getResourceTypeName(0x7f12000b));
        // The bundled file must begin with an ISO base media box: bytes 4 to 7 of its first 8
        // spell "ftyp".
        try (InputStream in = app.getResources().openRawResource(0x7f12000b)) {
            byte[] head = new byte[8];
            assertEquals(8, in.read(head));
            assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        }

        activity.findViewById(R.id.pad_ok).performClick();
        // getNextStartedActivity also removes the intent it returns from the queue.
        assertEquals(Berry_RemoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A failed connect of the core remote shows the tutorial until "don't show again" is ticked there. */
    @Test
    public void aFailedConnectShowsTheTutorialUntilDontShowAgain() throws Exception {
        int closedPort;
        // Binding port 0 lets the system pick a free port, and closing the socket at once leaves a
        // port that refuses connects, so the connect fails fast.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ConnectionManager.saveConnectionInfo(app, new ConnectionInfo("TV", "127.0.0.1", closedPort, "_androidtvremote"));
        TvRemoteService service = Robolectric.buildService(TvRemoteService.class).create().get();
        // Any bindService for TvRemoteService now receives this instance's binder, so the screen
        // and the test drive one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TvRemoteService.class), service.onBind(null));
        Robolectric.buildActivity(berry_CoreRemoteActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Each call removes one queued intent, so the loop empties the queue and the next start
        // read belongs to the failed connect.
        while (shadowOf(app).getNextStartedActivity() != null) { } // what the pad itself opens

        Intent tutorial = failAndAwaitStart(service);
        assertEquals(berry_Connecting_issues_Act.class.getName(), tutorial.getComponent().getClassName());
        berry_Connecting_issues_Act activity = Robolectric.buildActivity(berry_Connecting_issues_Act.class, tutorial).setup().get();
        activity.findViewById(R.id.dont_show_again).performClick();
        activity.findViewById(R.id.pad_ok).performClick();
        assertTrue(activity.isFinishing());
        // Once ticked, OK only finishes the tutorial and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity()); // back to the core remote underneath

        // After the tick the same failure starts nothing, so the helper waits its full five
        // seconds and returns null.
        assertNull(failAndAwaitStart(service));
    }

    /** Runs the service's connect to the closed port; the activity the core remote starts then, if any. */
    private Intent failAndAwaitStart(TvRemoteService service) throws InterruptedException {
        service.onStartCommand(new Intent(app, TvRemoteService.class), 0, 1);
        // The connect runs off the main thread, so this polls up to 100 times with 50 ms sleeps,
        // about five seconds; peek leaves the intent queued for the return below.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when no activity was started within the wait.
        return shadowOf(app).getNextStartedActivity();
    }
}
