package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStream;

import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.Berry_RemoteActivity;
import caltavo.universal.smart.tv.remote.control.R;

@RunWith(RobolectricTestRunner.class)
public class ConnectingIssuesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playsTheTutorialVideoAndOkOpensTheRemote() throws Exception {
        berry_Connecting_issues_Act activity = Robolectric.buildActivity(berry_Connecting_issues_Act.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.tutorial_video_id));
        assertEquals("android.resource://" + app.getPackageName() + "/2131886091", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // the number names the shipped video
        assertEquals("raw", app.getResources().getResourceTypeName(0x7f12000b));
        try (InputStream in = app.getResources().openRawResource(0x7f12000b)) {
            byte[] head = new byte[8];
            assertEquals(8, in.read(head));
            assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        }

        activity.findViewById(R.id.pad_ok).performClick();
        assertEquals(Berry_RemoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
