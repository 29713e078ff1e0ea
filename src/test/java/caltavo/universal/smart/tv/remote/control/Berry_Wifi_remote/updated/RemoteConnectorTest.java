package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.updated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.remote.AppPrefs;
import connection.ConnectionCallback;
import host.HostActivity;
import tv.StandInTv;

/** RemoteConnector against the stand-in TV on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConnectorTest {
    private static final String TV = "127.0.0.1";
    /**
     * A blocking queue lets next() wait for callbacks that arrive later; an event left unread
     * stays queued for the next read.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private StandInTv tv;
    private RemoteConnector connector;

    @Before
    public void startTv() throws Exception {
        tv = new StandInTv();
        tv.start(InetAddress.getByName(TV));
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setSavedDevice("1.1.1.1");
    }

    @After
    public void stopTv() throws Exception {
        if (connector != null) connector.close();
        tv.close();
    }

    private RemoteConnector connect() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class).putExtra("ipAdd", TV);
        connector = new RemoteConnector(Robolectric.buildActivity(HostActivity.class, intent).setup().get());
        connector.connect(TV, new ConnectionCallback() {
            @Override public void onConnected() { events.add("connected"); }
            @Override public void onPinRequested() { events.add("pin"); }
            @Override public void onError(String message) { events.add("error"); }
        });
        return connector;
    }

    private String next() throws InterruptedException {
        // Gives null after 20 seconds without an event, so a missing callback fails the assertion
        // instead of hanging the test.
        return events.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void pairingTakesTheTvsCodeAndRefusesAWrongOneAndClosingIsNoError() throws Exception {
        connect();
        assertEquals("pin", next());
        String code = tv.code();
        // the first two characters still match the hash, so only the TV's check can refuse it
        connector.sendPin(code.substring(0, 2) + (code.endsWith("0000") ? "0001" : "0000"));
        // A refused code leaves the saved device unchanged and raises no callback within a second.
        assertEquals("1.1.1.1", AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getSavedDevice());
        assertNull(events.poll(1, TimeUnit.SECONDS));

        connect();
        assertEquals("pin", next());
        connector.sendPin(tv.code());
        assertEquals("connected", next());
        assertEquals(TV, AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getSavedDevice());

        // keys after pairing: NewerRemoteScreenTest; closing the key link is no error
        connector.close();
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void anUnpairedCertificateIsRefused() throws Exception {
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setSavedDevice(TV);
        connect();
        assertEquals("error", next());
    }
}
