package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.updated;

import static caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.CoreRemoteActivityTest.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import app.remote.AppPrefs;
import caltavo.universal.smart.tv.remote.control.R;
import tv.StandInTv;

/** The newer-protocol remote screen against the stand-in TV on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NewerRemoteScreenTest {
    private static final String TV = "127.0.0.1";
    private StandInTv tv;
    private Berry_RemoteActivity activity;

    @After
    public void stop() throws Exception {
        // activity stays null when the test failed before the screen was built, and only then is
        // closing the connector skipped.
        if (activity != null) activity.connector.close();
        tv.close();
    }

    @Test
    public void pairsWithTheTvsCodeAndTheShownKeysReachTheTv() throws Exception {
        tv = new StandInTv();
        tv.start(InetAddress.getByName(TV));
        AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setSavedDevice("1.1.1.1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Berry_RemoteActivity.class)
                .putExtra("ipAdd", TV).putExtra("tvName", "Living room");
        activity = Robolectric.buildActivity(Berry_RemoteActivity.class, intent).setup().get();

        await(() -> tv.code() != null);
        ((EditText) activity.pairingDialog.findViewById(R.id.pin_view)).setText(tv.code());
        activity.pairingDialog.findViewById(R.id.pairing_ok).performClick();
        await(() -> TV.equals(prefs.getSavedDevice()) && activity.pairingDialog == null);

        activity.findViewById(R.id.volup).performClick();
        // Each tap must produce exactly the next key the TV receives, waiting within the 10_000
        // limit, so a stray or missing key would shift every later assertion.
        assertEquals(Integer.valueOf(24), tv.nextKey(10_000));
        activity.findViewById(R.id.mute).performClick();
        assertEquals(Integer.valueOf(164), tv.nextKey(10_000)); // VOLUME_MUTE, not the microphone's MUTE
        activity.findViewById(R.id.back_btn).performClick(); // the shown Back and Home, not the gamepad's
        assertEquals(Integer.valueOf(4), tv.nextKey(10_000));
        activity.findViewById(R.id.home_btn).performClick();
        assertEquals(Integer.valueOf(3), tv.nextKey(10_000));
    }
}
