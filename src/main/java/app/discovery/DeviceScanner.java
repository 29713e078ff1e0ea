/*
 * Keeps a live list of remote-protocol TVs on the network, with one NSD discovery per service
 * type. startDiscovery stops any earlier run, then registers a TypeListener for each type. Each
 * listener resolves the services it finds and, through post, updates the shared devices map on the
 * caller's Handler, reporting found, changed or lost devices. post drops events from listeners
 * whose callback is no longer current, so stopDiscovery or a restart silences them. release also
 * forgets the Handler.
 */
package app.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds TVs on the local network by NSD (mDNS): the older remote protocol's _androidtvremote._tcp
 * and the newer one's _androidtvremote2._tcp. Each service found is resolved to its address and
 * reported to the Callback on the given Handler.
 */
public class DeviceScanner {
    private static final String TAG = "AtvRemote.DeviceScanner";
    static final String[] SERVICE_TYPES = {"_androidtvremote._tcp", "_androidtvremote2._tcp"};

    private final NsdManager nsdManager;
    /**
     * One listener per running discovery; stopDiscovery stops each and empties the list.
     */
    private final List<NsdManager.DiscoveryListener> discoveryListeners = new ArrayList<>();
    /**
     * The devices reported so far, by service type and name; read and written on the handler.
     */
    private final Map<String, ConnectionInfo> devices = new HashMap<>();
    /**
     * The callback of the current run; post compares each event's owner with it, and stopDiscovery
     * sets it to null so pending events are dropped.
     */
    private Callback callback;
    /**
     * Kept after stopDiscovery and cleared only by release; once it is null, post queues nothing.
     */
    private Handler handler;

    public DeviceScanner(Context context) {
        // The application context is used so the manager does not hold on to a caller such as an
        // Activity.
        nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
    }

    /**
     * Restarts discovery with an empty list.
     */
    public void startDiscovery(Callback callback, Handler handler) {
        // Stopping first also empties the devices map, so the new run reports every device as
        // found again.
        stopDiscovery();
        this.callback = callback;
        this.handler = handler;
        for (String type : SERVICE_TYPES) {
            // The listener gets the type up to its first dot, so "_androidtvremote2._tcp" becomes
            // "_androidtvremote2"; that short form keys devices and is stored in each
            // ConnectionInfo.
            NsdManager.DiscoveryListener listener = new TypeListener(type.substring(0, type.indexOf('.')), callback);
            discoveryListeners.add(listener);
            nsdManager.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener);
        }
    }

    public void stopDiscovery() {
        for (NsdManager.DiscoveryListener listener : discoveryListeners) {
            try {
                nsdManager.stopServiceDiscovery(listener);
            } catch (IllegalArgumentException e) {
                // discovery of this type never started
            }
        }
        discoveryListeners.clear();
        devices.clear();
        callback = null;
    }

    public void release() {
        stopDiscovery();
        handler = null;
    }

    /**
     * Runs on the handler only while the callback that started this discovery is still current.
     */
    private void post(Callback owner, Runnable task) {
        // Read once so the null check and the post use the same Handler.
        Handler h = handler;
        if (h != null) h.post(() -> {
            // Checked when the task runs, not when it is queued. If run A queues a found device
            // and startDiscovery then installs callback B, callback is B when A's task runs, so
            // A's task does nothing.
            if (callback == owner) task.run();
        });
    }

    private class TypeListener implements NsdManager.DiscoveryListener {
        private final String serviceType;
        private final Callback owner;

        TypeListener(String serviceType, Callback owner) {
            this.serviceType = serviceType;
            this.owner = owner;
        }

        @Override
        public void onDiscoveryStarted(String regType) {
            // Sent once per service type, so a full start gives two onDiscoveryStarted calls.
            post(owner, owner::onDiscoveryStarted);
        }

        @Override
        public void onDiscoveryStopped(String regType) {
            post(owner, owner::onDiscoveryStopped);
        }

        @Override
        public void onStartDiscoveryFailed(String regType, int errorCode) {
            // Only logged: the callback hears nothing, and a type that failed to start simply
            // reports no devices.
            Log.w(TAG, "discovery of " + regType + " failed: " + errorCode);
        }

        @Override
        public void onStopDiscoveryFailed(String regType, int errorCode) {
            Log.w(TAG, "stopping discovery of " + regType + " failed: " + errorCode);
        }

        @Override
        public void onServiceFound(NsdServiceInfo service) {
            // Each found service gets its own ResolveListener; a failed resolve is only logged, so
            // that service is never reported.
            nsdManager.resolveService(service, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                    Log.w(TAG, "resolving " + info.getServiceName() + " failed: " + errorCode);
                }

                @Override
                public void onServiceResolved(NsdServiceInfo info) {
                    // A resolved service without a host has no address to report, so it is
                    // dropped.
                    if (info.getHost() == null) return;
                    ConnectionInfo device = new ConnectionInfo(info.getServiceName(),
                            info.getHost().getHostAddress(), info.getPort(), serviceType);
                    post(owner, () -> {
                        // The key is type plus service name, so a TV advertising both protocols
                        // appears as two devices. put returns the previous entry: none means a new
                        // device, and an unequal one means its address or port changed. An equal
                        // one is a repeat and is reported to no one.
                        ConnectionInfo old = devices.put(serviceType + "/" + info.getServiceName(), device);
                        if (old == null) owner.onDeviceFound(device);
                        else if (!old.equals(device)) owner.onDeviceChanged(old, device);
                    });
                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo service) {
            post(owner, () -> {
                // Loss is reported only for a device that was reported as found; unknown or
                // never-resolved services are ignored.
                ConnectionInfo old = devices.remove(serviceType + "/" + service.getServiceName());
                if (old != null) owner.onDeviceLost(old);
            });
        }
    }

    /**
     * Hears what the scanner finds, on the handler given to startDiscovery.
     */
    public abstract static class Callback {
        /**
         * Events reach these methods only while the callback that received them is the scanner's
         * current one.
         */
        public abstract void onDeviceFound(ConnectionInfo device);

        public abstract void onDeviceLost(ConnectionInfo device);

        public abstract void onDeviceChanged(ConnectionInfo oldDevice, ConnectionInfo newDevice);

        public abstract void onDiscoveryStopped();

        public abstract void onStateChanged(int oldState);

        public abstract void onDiscoveryStarted();
    }
}
