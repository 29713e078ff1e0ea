package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import static caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.CoreRemoteActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import com.google.android.gms.wearable.MessageEvent;

import app.discovery.ConnectionInfo;
import s2.RemoteClient;
import tv.StandInTvV1;

/** TvRemoteService on the stand-in TV: its bug reports and its Wear bridge. */
@RunWith(RobolectricTestRunner.class)
public class TvRemoteServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInTvV1 tv;
    /**
     * Its client field is read directly, which this same-package test can do.
     */
    private TvRemoteService service;

    @After
    public void stop() throws Exception {
        if (service != null) service.disconnect();
        if (tv != null) tv.close();
    }

    /** Starts the service on the saved stand-in TV and pairs with the code the TV shows. */
    private void connect() throws Exception {
        tv = new StandInTvV1(0);
        ConnectionManager.saveConnectionInfo(app, new ConnectionInfo("Stand-in TV", "127.0.0.1", tv.getPort(), "_androidtvremote"));
        service = Robolectric.buildService(TvRemoteService.class).create().get();
        service.setRemoteListener(new TvRemoteService.RemoteCallbacks() {
            @Override public void onServiceStopped() { }
            // Pairing completes with no screen: the listener hands the service the code the TV
            // shows.
            @Override public void onPairingRequired(RemoteClient client) {
                service.setPairingSecret(tv.getPairingCode());
            }
        });
        // Robolectric does not run starts itself; this call begins the connect.
        service.onStartCommand(new Intent(app, TvRemoteService.class), 0, 1);
        // The client must exist and report configured before a test sends anything.
        await(() -> service.client != null && service.client.isConfigured());
    }

    @Test
    public void theTvsReportIsSharedByContentUriAndServedByTheProvider() throws Exception {
        // Registers the provider so the content URI in the share can be opened.
        Robolectric.setupContentProvider(BugReportProvider.class); // as declared in the manifest
        connect();

        service.takeBugReport();
        // the finished report comes back to the service as its "send" command
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent send = shadowOf(app).getNextStartedService();
        // The finished report arrives as a start intent whose bug_report extra is "send".
        assertEquals("send", send.getStringExtra("com.google.android.tv.remote.bug_report"));
        // Delivered as start id 2, after which the service starts the share activity.
        service.onStartCommand(send, 0, 2);

        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI served by the provider, not a file path.
        assertEquals("content", streams.get(0).getScheme());
        // left open: closing a provider's file descriptor needs java.io opened to Robolectric on Java 17
        InputStream in = app.getContentResolver().openInputStream(streams.get(0));
        // The report is a zip whose first entry is bugreport.txt.
        assertEquals("bugreport.txt", new ZipInputStream(in).getNextEntry().getName());
    }

    @Test
    public void theLinkStaysUpPastTwoHundredAndFiftyCallbacksToTheScreen() throws Exception {
        connect();
        // each report tells the screen three times: capturing, started, finished
        for (int i = 0; i < 90; i++) {
            service.takeBugReport();
            assertEquals("bug report", tv.awaitLog("bug report", 5000));
            await(() -> shadowOf(app).peekNextStartedService() != null); // finished: its "send" command
            // Cleared so the next round's peek waits for its own "send".
            shadowOf(app).clearStartedServices();
        }
        // A report after all those must still reach the TV.
        service.takeBugReport();
        assertEquals("bug report", tv.awaitLog("bug report", 5000));
    }

    @Test
    public void aKeyFromTheWatchReachesTheTv() throws Exception {
        connect();
        // The message goes straight to the service's Wear listener, as if it came from node
        // "watch".
        service.onMessageReceived(new MessageEvent() {
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return "/send_key_event"; }
            @Override public byte[] getData() { return new byte[]{0, 0, 0, 66, 3}; } // ENTER, down then up
            @Override public String getSourceNodeId() { return "watch"; }
        });
        assertEquals("key 66 down", tv.awaitLog("key", 5000));
        assertEquals("key 66 up", tv.awaitLog("key", 5000));
    }
}
