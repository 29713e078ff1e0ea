/*
 * Checks the TV list in the core remote activity, which is fed by Android network service
 * discovery driven through ShadowNsdManager. announce plays the network's part: it reports a
 * service as found to the scan's discovery listener, then resolves it through the newest resolve
 * listener, and after that the list shows the TV. The tests click rows, and they count the list's
 * worker threads across repeated showings. They also let a search time out while the screen is
 * stopped, and report a TV as lost. A real TvRemoteService binder is registered before each test
 * so the activity can bind to it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.remote2.LicenseScreenTest;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.ConnectionManager;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.TvRemoteService;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.berry_CoreRemoteActivity;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.updated.Berry_RemoteActivity;
import caltavo.universal.smart.tv.remote.control.R;

/** The TV list: a TV the network reports is listed with its address, and a tap opens its remote. */
@RunWith(RobolectricTestRunner.class)
public class HubListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindService() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TvRemoteService.class),
                Robolectric.buildService(TvRemoteService.class).create().get().onBind(null));
    }

    /** The network reports a TV of the given service type at port; the scanner resolves it. */
    public static void announce(String type, String name, String address, int port) throws Exception {
        // The activity must already be scanning for this type: the lookup fails if no discovery
        // listener was registered for it, and takes the first one if there are several.
        ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(name);
        found.setServiceType(type);
        nsd.getDiscoveryListeners(type).get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(name);
        // getByName on a literal address parses it without a name lookup.
        resolved.setHost(InetAddress.getByName(address));
        resolved.setPort(port);
        List<NsdManager.ResolveListener> resolvers = nsd.getResolveListeners(found);
        resolvers.get(resolvers.size() - 1).onServiceResolved(resolved); // the latest scan's
        // Idling runs whatever the resolve callback posted to the main thread, so the list is up
        // to date when announce returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFoundTvIsListedAndATapOpensTheRemoteOfItsProtocol() throws Exception {
        berry_CoreRemoteActivity activity = Robolectric.buildActivity(berry_CoreRemoteActivity.class).setup().get();
        // One TV per protocol: the first type announced is the newer protocol, the second the
        // older one.
        announce("_androidtvremote2._tcp", "Living room", "127.0.0.1", 6466);
        announce("_androidtvremote._tcp", "Bedroom", "127.0.0.2", 6466);

        ListView list = activity.findViewById(R.id.hubs);
        assertEquals(2, list.getAdapter().getCount());
        // Taking the row straight from the adapter needs no layout pass. The first-announced TV
        // sits at position 1, so the list does not keep announcement order.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Living room", ((TextView) row.findViewById(R.id.list_item_hub)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.list_ip_hub)).getText().toString());

        // A newer-protocol TV opens Berry_RemoteActivity with its address and name as the ipAdd
        // and tvName extras.
        list.performItemClick(row, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Berry_RemoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("127.0.0.1", opened.getStringExtra("ipAdd"));
        assertEquals("Living room", opened.getStringExtra("tvName"));

        // a TV of the older protocol is connected in place, through TvRemoteService (taps lock for 1.5 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Row 0 is the older-protocol TV; its connection info is read back from ConnectionManager
        // to confirm the tap stored its address.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("127.0.0.2", ConnectionManager.loadConnectionInfo(app).getAddress());
    }

    /** Threads running the list's worker loop. */
    private static long workers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(HubListFragment.class.getName()))).count();
    }

    @Test
    public void theListShownAgainAfterTheLicencesKeepsOneWorkerThread() throws Exception {
        // Threads left running by earlier tests in the same JVM are counted first, so only the
        // difference is asserted.
        long before = workers();
        berry_CoreRemoteActivity activity = Robolectric.buildActivity(berry_CoreRemoteActivity.class).setup().get();
        // Each round covers the list with the licence page and goes back, so the list is shown
        // again; after three rounds there must still be exactly one new worker.
        for (int i = 0; i < 3; i++) {
            LicenseScreenTest.tapAboutRow(activity, R.string.open_source_licenses);
            shadowOf(Looper.getMainLooper()).idle();
            activity.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Real time passes so that any extra worker would have started before the count.
        Thread.sleep(300);
        assertEquals(before + 1, workers());
    }

    @Test
    public void aSearchLeftForAnotherAppStartsNoScanWhenItTimesOut() throws Exception {
        ActivityController<berry_CoreRemoteActivity> screen = Robolectric.buildActivity(berry_CoreRemoteActivity.class).setup();
        // 300 ms with nothing announced leaves the list in its searching state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // nothing found: searching
        // The activity is paused and stopped, as when another app comes to the front, before the
        // timeout fires.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // past the search's 4 s timeout
        Thread.sleep(300); // the list's worker thread hands back to the main thread
        shadowOf(Looper.getMainLooper()).idle();
        // A new scan would register a discovery listener for the older protocol's type; the shadow
        // returns null or an empty list when none was registered.
        List<NsdManager.DiscoveryListener> scans = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE))
                .getDiscoveryListeners("_androidtvremote._tcp");
        assertTrue(scans == null || scans.isEmpty());
    }

    @Test
    public void aTvThatLeavesTheNetworkLeavesTheList() throws Exception {
        berry_CoreRemoteActivity activity = Robolectric.buildActivity(berry_CoreRemoteActivity.class).setup().get();
        // Both TVs share one type, so both come through the same discovery listener.
        announce("_androidtvremote2._tcp", "Living room", "127.0.0.1", 6466);
        announce("_androidtvremote2._tcp", "Kitchen", "127.0.0.3", 6466);
        // The lost record carries only the service name, so the list must find the TV to drop by
        // that name.
        NsdServiceInfo lost = new NsdServiceInfo();
        lost.setServiceName("Living room");
        shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE))
                .getDiscoveryListeners("_androidtvremote2._tcp").get(0).onServiceLost(lost);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.hubs);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's items are ConnectionInfo objects; the one left is the TV that was not
        // reported lost.
        assertEquals("Kitchen", ((app.discovery.ConnectionInfo) list.getAdapter().getItem(0)).getName());
    }
}
