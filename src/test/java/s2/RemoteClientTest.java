/*
 * Runs RemoteClient under Robolectric against a StandInTvV1 on the local machine, with a fresh TV
 * and listener thread for each test. Every listener callback becomes a short string in a blocking
 * queue, so a test reads the client's events in arrival order through next() and compares them
 * with assertEquals. Callbacks are delivered through a Handler on a separate HandlerThread, so
 * they reach the queue while the test thread waits in poll. What arrives at the TV is checked
 * through tv.awaitLog. The text tests start from pair(), which leaves the client configured.
 */
package s2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.BufferOverflowException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.discovery.ConnectionInfo;
import tv.StandInTvV1;

@RunWith(RobolectricTestRunner.class)
public class RemoteClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled from the listener thread and drained by the test thread; LinkedBlockingQueue handles
     * that hand-over across threads without extra locking.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final RemoteClient.Listener listener = new RemoteClient.Listener() {
        @Override public void onPairingRequired(RemoteClient client) { events.add("pairing"); }
        @Override public void onConfigurationAccepted(RemoteClient client) { events.add("accepted"); }
        @Override public void onConfigurationRejected(RemoteClient client, int status) { events.add("rejected " + status); }
        @Override public void onConnectFailed(RemoteClient client) { events.add("failed"); }
        @Override public void onShowIme(RemoteClient client, EditorInfo info, boolean restarting, ExtractedText text) {
            // For a hint of Search and empty extracted text this gives "ime Search []", the event
            // pair() expects right after acceptance.
            events.add("ime " + info.hintText + " [" + text.text + "]");
        }
        @Override public void onError(RemoteClient client, Exception error) { events.add("error " + error.getClass().getSimpleName()); }
    };
    private StandInTvV1 tv;
    private HandlerThread thread;
    private RemoteClient client;

    @Before
    public void startTv() throws Exception {
        tv = new StandInTvV1(0);
        thread = new HandlerThread("listener");
        thread.start();
    }

    @After
    public void stop() throws Exception {
        // client is still null when a test fails before it connects.
        if (client != null) client.close();
        tv.close();
        thread.quit();
    }

    private RemoteClient connect() {
        ConnectionInfo info = new ConnectionInfo("TV", "127.0.0.1", tv.getPort(), "_androidtvremote");
        return RemoteClient.connect(context, info, listener, new Handler(thread.getLooper()));
    }

    private String next() throws InterruptedException {
        // Returns null after 10 seconds with no event, so a missing callback fails the assertion
        // with null instead of hanging the test.
        return events.poll(10, TimeUnit.SECONDS);
    }

    private void pair() throws Exception {
        client = connect();
        assertEquals("pairing", next());
        // The code is lower-cased before it is sent, so this step passes only if a lower-case code
        // pairs as well as the code as shown.
        client.setPairingSecret(tv.getPairingCode().toLowerCase());
        assertEquals("accepted", next());
        assertEquals("ime Search []", next());
    }

    @Test
    public void pairsWithTheShownCodeAndIsKnownOnTheNextConnect() throws Exception {
        pair();
        client.close();
        // The first event after reconnecting must be accepted, with no pairing step; that is how
        // the test sees that the pairing was kept.
        client = connect();
        assertEquals("accepted", next());
    }

    @Test
    public void wrongPairingSecretIsRefused() throws Exception {
        client = connect();
        assertEquals("pairing", next());
        client.setPairingSecret("XXXX");
        // The status the TV refused the secret with reaches onConfigurationRejected, here 403.
        assertEquals("rejected 403", next());
        assertEquals("pairing refused", tv.awaitLog("pairing refused", 5000));
        assertFalse(client.isConfigured());
    }

    @Test
    public void keyBeforeConfigurationIsReportedAsUnconfigured() throws Exception {
        client = connect();
        assertEquals("pairing", next());
        // A key sent while pairing is still pending does not throw here; the failure arrives
        // through onError as an UnconfiguredDeviceException.
        client.sendKeyEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN);
        assertEquals("error UnconfiguredDeviceException", next());
    }

    @Test
    public void committedTextArrivesAndIsReadBack() throws Exception {
        pair();
        client.commitText("hello", 1);
        // The whole 5-character text comes back even though up to 10 characters were asked for.
        assertEquals("hello", client.getTextBeforeCursor(10, 0).toString());
        assertEquals("commit hello -> hello", tv.awaitLog("commit", 5000));
    }

    @Test
    public void textTooLongForOnePacketLeavesTheNextTextToGo() throws Exception {
        pair();
        // Whether or not the oversize commit throws, the test only requires that the next commit
        // still reaches the TV as hello.
        try {
            client.commitText("a".repeat(70000), 1);
        } catch (BufferOverflowException tooLong) {
            // more than a packet's 2-byte length can count
        }
        client.commitText("hello", 1);
        assertEquals("commit hello -> hello", tv.awaitLog("commit", 5000));
    }
}
