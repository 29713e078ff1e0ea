/*
 * Shows the devices found by a DeviceScanner in a swipe-to-refresh list and opens a remote for the
 * device the user taps. Scanner callbacks add, remove or replace entries in the shared devices
 * list through the adapter, keeping it sorted by name. Each change calls updateViewState, which
 * picks one of three views: the list, a searching overlay or a no-network overlay. The scanner is
 * created in onStart and released in onStop, while onResume registers a connectivity receiver and
 * starts discovery and onPause undoes both. While the list stays empty, a 4 s timeout hands off to
 * a worker thread that retries discovery and, if still nothing is listed, shows a not-found
 * dialog.
 */
package app.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.InterstitialAdManager;
import app.discovery.ConnectionInfo;
import app.discovery.DeviceScanner;
import host.HostActivity;
import app.remote.AppPrefs;
import app.util.NetworkUtils;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.updated.Berry_RemoteActivity;
import caltavo.universal.smart.tv.remote.control.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class HubListFragment extends Fragment {
    /**
     * Every Wi-Fi, connectivity or Bluetooth broadcast restarts discovery. The view is updated
     * here only when more than 200 ms have passed since lastRefreshTime, so broadcasts that arrive
     * right after onResume registers the receiver leave the update to the 250 ms refreshRunnable.
     */
    private final BroadcastReceiver wifiReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshDevices();
                    if (System.currentTimeMillis() - lastRefreshTime > 200)
                        updateViewState();
                }
            };
    /**
     * A single callback instance is passed to every startDiscovery call, so all scanners report
     * into the same list.
     */
    private final HubListFragment.DiscoveryListener discoveryListener = new HubListFragment.DiscoveryListener();
    /**
     * Orders devices by name with the default locale's Collator, so ordering follows locale rules
     * rather than raw character codes. It is applied after each add or replace.
     */
    public final Comparator<ConnectionInfo> nameComparator =
            new Comparator<ConnectionInfo>() {
                final Collator collator = Collator.getInstance();

                @Override
                public int compare(ConnectionInfo o1, ConnectionInfo o2) {
                    return (collator.compare(o1.getName(), o2.getName()));
                }
            };
    /**
     * Posted 250 ms after each refreshDevices, so the view is judged once discovery has had a
     * moment to refill the cleared list.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateViewState();
        }
    };
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    SwipeRefreshLayout swipeRefresh;
    /**
     * Backing list of the adapter, which is built over this same list. Clearing or removing here
     * and then calling notifyDataSetChanged updates the ListView.
     */
    public ArrayList<ConnectionInfo> devices = new ArrayList<>();
    public ArrayAdapter<ConnectionInfo> adapter;
    ConnectionInfo selectedDevice;
    /**
     * Set only here and on resume. The receiver compares the current time against it to skip view
     * updates during the first 200 ms.
     */
    public long lastRefreshTime = System.currentTimeMillis();
    /**
     * Set on a list tap and cleared 1.5 s later, so taps in between do not request the
     * interstitial again.
     */
    public boolean clickLocked = false;
    AppPrefs settings;
    private WifiManager wifiManager;
    private HubListFragment.HubSelectListener listener;
    private ListView deviceList;
    private LinearLayout hubsLayout, newDevicesLayout;
    private View noWifiOverlay, noDevicesOverlay;
    private Button noWifiButton;
    private TextView noWifiHint, noDevicesHint, noDevicesStatus;
    Dialog notFoundDialog;
    /**
     * Keeps createNotFoundDialog from building a second dialog once one has been shown. The
     * dialog's refresh button clears it.
     */
    boolean notFoundShown = false;
    private DeviceScanner deviceScanner;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * Handler of the worker thread started in onViewCreated. It is assigned from that thread once
     * its looper is prepared.
     */
    Handler workerHandler;

    /**
     * Removes one pair of surrounding double quotes, which Wi-Fi SSIDs are reported with. For
     * example "\"Home\"" becomes Home, while a single quote character or an unquoted name is
     * returned unchanged and null stays null.
     */
    private static String stripQuotes(String str) {
        if (str == null)
            return null;

        int length = str.length();
        if ((length >1) && (str.charAt(0) == '"') && (str.charAt(length-1) == '"'))
            return str.substring(1, length-1);
        else
            return str;
    }

    /**
     * Shows the list and hides both overlays and any open not-found dialog.
     */
    private void showDeviceList() {
        hubsLayout.setVisibility(View.VISIBLE);
        noDevicesOverlay.setVisibility(View.GONE);
        if (notFoundDialog != null)
            notFoundDialog.dismiss();
        noWifiOverlay.setVisibility(View.GONE);
    }

    /**
     * Clears notFoundShown so that a later timeout can show the dialog again, then restarts
     * discovery and closes the dialog.
     */
    private void onRefreshClick(View v) {
        notFoundShown = false;
        refreshDevices();
        notFoundDialog.dismiss();
    }

    /**
     * Cancelling from the not-found dialog also finishes the hosting activity.
     */
    private void onCancelClick(View v) {
        notFoundDialog.dismiss();
        getActivity().finish();
    }

    /**
     * Returns at once if a dialog was already shown and not reset. Otherwise it builds a new
     * title-less, full-width, non-cancelable dialog from the not-found layout. Any exception
     * during setup is caught here, so the method never throws.
     */
    private void createNotFoundDialog() {
        try {
            if (notFoundDialog!=null){
                if (notFoundShown)
                    return;
            }
            notFoundShown=true;
            notFoundDialog  = new Dialog(this.getActivity(), R.style.Dialog_Style);
            // Clears the window's default background. A failure here is ignored on its own, so the
            // rest of the setup still runs.
            try {  notFoundDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); } catch (Exception ex) { }
            notFoundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside taps do not close it. Only its refresh or cancel control, or
            // showDeviceList, dismisses it.
            notFoundDialog.setCancelable(false);
            notFoundDialog.setContentView(R.layout.tv_notfound_sheet);
            notFoundDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Button btnSearchAgain = notFoundDialog.findViewById(R.id.refresh);
            ImageView btnCancel =  notFoundDialog.findViewById(R.id.cancel_txt_id);
            btnSearchAgain.setOnClickListener(v -> onRefreshClick(v));
            btnCancel.setOnClickListener(v -> onCancelClick(v));
            notFoundDialog.show();

        } catch (Exception e) { }

    }

    /**
     * Shows only the no-Wi-Fi overlay. The hint mentions Bluetooth only when the device supports
     * it and it is off, and otherwise is blank. The button reads connect when Wi-Fi is enabled,
     * and enable when Wi-Fi is off or the manager is missing.
     */
    private void showNoWifiError(Context context) {
        if (context != null) {

            hubsLayout.setVisibility(View.GONE);
            noDevicesOverlay.setVisibility(View.GONE);
            noWifiOverlay.setVisibility(View.VISIBLE);

            String hintMsg = NetworkUtils.isBluetoothSupported(context) && !NetworkUtils.isBluetoothEnabled(context)
                    ? (context.getResources()
                    .getString(R.string.searching_for_devices_bluetooth_off_hint))
                    : ("");

            noWifiHint.setText(hintMsg);

            int label =
                    (wifiManager != null && wifiManager.isWifiEnabled())
                            ? R.string.action_connect_wifi
                            : R.string.action_enable_wifi;

            noWifiButton.setText(context.getResources().getString(label));
        }
    }

    /**
     * Shows the searching overlay and picks its status and hint text. On a network it names the
     * network and says whether Bluetooth is searched too. With only Bluetooth on, it hints to turn
     * on Wi-Fi. With neither, it switches to the no-Wi-Fi view and returns before any text is set.
     */
    private void showSearchingStatus(Context context) {
        if (context != null) {

            hubsLayout.setVisibility(View.GONE);
            noDevicesOverlay.setVisibility(View.VISIBLE);
            // Each call restarts the 4 s timeout; startTimeout drops the one queued before.
            startTimeout();
            noWifiOverlay.setVisibility(View.GONE);

            String statusMsg;
            String hintMsg;
            if (NetworkUtils.isNetworkConnected(context)) {
                String wifiName = null;
                if (NetworkUtils.isWifiConnected(context)) {
                    if (wifiManager != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null) {
                            wifiName = stripQuotes(wifiInfo.getSSID());
                        }
                    }
                } else if (NetworkUtils.isEthernetConnected(context)) {
                    wifiName = context.getResources().getString(R.string.searching_for_devices_ethernet);
                }

                // Covers a missing manager, a null WifiInfo or an empty SSID. For example, a Wi-Fi
                // link whose SSID comes back empty is shown with the unknown-network text.
                if (TextUtils.isEmpty(wifiName))
                    wifiName = context.getResources().getString(R.string.searching_for_devices_unknown_wifi);

                if (NetworkUtils.isBluetoothEnabled(context)) {
                    statusMsg =
                            (context.getResources()
                                    .getString(
                                            R.string.searching_for_devices_on_network_and_bluetooth,
                                            wifiName));
                    hintMsg = context.getResources().getString(R.string.searching_for_devices_hint);
                } else {
                    statusMsg =
                            (context.getResources().getString(R.string.searching_for_devices_on_network, wifiName));
                    hintMsg =
                            (context.getResources().getString(R.string.searching_for_devices_bluetooth_off_hint));
                }
            } else if (NetworkUtils.isBluetoothEnabled(context)) {
                statusMsg = (context.getResources().getString(R.string.searching_for_devices_on_bluetooth));
                hintMsg = (context.getResources().getString(R.string.searching_for_devices_wifi_off_hint));
            } else {
                showNoWifiError(context);
                return;
            }

            noDevicesStatus.setText(statusMsg);
            noDevicesHint.setText(hintMsg);
        }
    }

    /**
     * Restarts discovery from an empty list. It clears the entries and tells the adapter and
     * listener, stops any running discovery, starts a new one with the main-thread refreshHandler,
     * and schedules one view update 250 ms later. It expects onAttach to have built the adapter
     * and onStart to have created the scanner.
     */
    public void refreshDevices() {
        devices.clear();
        adapter.notifyDataSetChanged();
        if (listener != null) listener.onListChanged();
        // Any exception from stopping is printed, and discovery still starts.
        try {
            deviceScanner.stopDiscovery();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        deviceScanner.startDiscovery(discoveryListener, refreshHandler);
        // Removing first leaves one pending update, so rapid refreshes collapse into a single
        // update 250 ms after the last one.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, 250);
        // Ends the pull-to-refresh spinner at once, since results arrive later through the
        // callbacks.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Requires the host to implement HubSelectListener and throws ClassCastException otherwise.
     * The adapter is built here over devices, so it exists before onCreateView sets it on the
     * list. The -1 resource is never inflated because getView supplies its own row layout.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (!(activity instanceof HubListFragment.HubSelectListener)) {
            throw new ClassCastException(activity + "must implement HubSelectListener");
        }
        listener = (HubListFragment.HubSelectListener) activity;
        adapter =
                new ArrayAdapter<ConnectionInfo>(activity, -1, devices) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Reuses a recycled row when one is given. Each row shows the device's
                        // name and address.
                        if (convertView == null) {
                            convertView =
                                    LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.list_item_hub, parent, false);
                        }
                        ((TextView) convertView.findViewById(R.id.list_item_hub))
                                .setText(getItem(position).getName());
                        ((TextView) convertView.findViewById(R.id.list_ip_hub))
                                .setText(getItem(position).getAddress());
                        return convertView;
                    }
                };

        wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hub_list, container, false);
        swipeRefresh = root.findViewById(R.id.swiperefresh_id);

        // Pull-to-refresh restarts discovery.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshDevices();
                    }
                });
        hubsLayout = root.findViewById(R.id.hubs_layout);
        deviceList = root.findViewById(R.id.hubs);
        deviceList.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();

                        // Pause pull-to-refresh while the list is being touched.
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                swipeRefresh.setEnabled(false);
                                break;
                            case MotionEvent.ACTION_UP:
                                swipeRefresh.setEnabled(true);
                                break;
                        }

                        // Returning false leaves the event to the list, so scrolling and item
                        // clicks still work.
                        return false;
                    }
                });
        settings = AppPrefs.getInstance(getActivity());
        deviceList.setAdapter(adapter);

        newDevicesLayout = root.findViewById(R.id.new_visible_layout);
        deviceList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Stored before the lock check. openSelectedHub reads this field when the
                        // ad callback runs, so it opens the device tapped most recently.
                        selectedDevice = adapter.getItem(pos);

                        if (clickLocked) return;
                        clickLocked = true;

                        // openSelectedHub runs only when the interstitial manager invokes this
                        // callback, with the flag it passes.
                        InterstitialAdManager.getInstance().showInterstitial((HostActivity) getActivity(),
                                (shouldLogUserAction) -> openSelectedHub(shouldLogUserAction)
                        );

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickLocked = false;
                            }
                        }, 1500);

                    }

                    // A true flag resets the stored user-action counter to 0. A device whose
                    // service type is exactly "_androidtvremote" goes to the listener. Any other
                    // device, or any device when no listener is attached, starts the Berry remote
                    // activity with the device's address and name as extras.
                    private void openSelectedHub(boolean shouldLogUserAction) {
                        if (shouldLogUserAction)
                            AppPrefs.getInstance(getActivity()).setUserActionCounter(0);

                        if (listener != null && selectedDevice.getServiceType().equals("_androidtvremote")) {
                            listener.onDeviceSelected(selectedDevice);
                        } else {
                            Intent intent = new Intent(getActivity(), Berry_RemoteActivity.class);
                            intent.putExtra("ipAdd", selectedDevice.getAddress()).putExtra("tvName", selectedDevice.getName());
                            startActivity(intent);
                        }
                    }
                });
        noWifiOverlay = root.findViewById(R.id.no_wifi_error_overlay);
        noDevicesOverlay = root.findViewById(R.id.no_devices_error_overlay);
        noWifiButton = root.findViewById(R.id.no_wifi_error_button);
        // Opens the system Wi-Fi settings screen, whichever label the button shows.
        noWifiButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });
        noWifiHint = root.findViewById(R.id.no_wifi_error_hint);
        noDevicesHint = root.findViewById(R.id.no_devices_error_hint);
        noDevicesStatus = root.findViewById(R.id.no_devices_error_status);

        return root;
    }

    /**
     * Stops the timeout, drops any pending worker messages and quits the worker's looper so its
     * thread can end, then releases the listener.
     */
    @Override
    public void onDetach() {
        cancelTimeout();
        if (workerHandler != null) workerHandler.removeCallbacksAndMessages(null);
        if (workerHandler != null) workerHandler.getLooper().quitSafely();
        listener = null;
        super.onDetach();
    }

    /**
     * Mirrors onResume: stops discovery, unregisters the receiver and removes the pending refresh
     * and search timeout (the refresh arms a new one while the list is empty).
     */
    @Override
    public void onPause() {
        deviceScanner.stopDiscovery();
        requireActivity().unregisterReceiver(wifiReceiver);
        refreshHandler.removeCallbacks(refreshRunnable);
        cancelTimeout();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the 200 ms window in which the receiver's broadcasts skip the view update.
        lastRefreshTime = System.currentTimeMillis();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Shows the list first. The delayed update posted by refreshDevices then decides which
        // view is really shown.
        getActivity().registerReceiver(wifiReceiver, intentFilter);

        showDeviceList();

        refreshDevices();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new scanner is created on each start. onStop releases it and sets it to null, so
        // scanner calls belong between the two.
        deviceScanner = new DeviceScanner(getActivity());
    }

    @Override
    public void onStop() {
        deviceScanner.release();
        deviceScanner = null;
        super.onStop();
    }

    @Override
    public void onViewCreated(
            @NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created on the main thread, where onViewCreated runs, so the 4 s timeout fires there.
        timeoutHandler = new Handler();
        // Worker thread with its own looper. what 2 retries discovery and schedules what 1 in 5 s.
        // Any other what shows the not-found dialog if still searching, or else hides the
        // new-devices layout. UI work is posted back through runOnUiThread. A view created again
        // ends the previous view's worker first.
        if (workerHandler != null) workerHandler.getLooper().quitSafely();
        new Thread() {
            public void run() {
                Looper.prepare(); //Gives the worker thread its own message loop
                // Created after prepare, so it binds to the worker's own looper.
                workerHandler =
                        new Handler() {
                            public void handleMessage(Message msg) {
                                if (msg.what == 2) {
                                    Log.d("AtvRemote.DevcLstFrgmnt", "handleMessage: " + msg.what);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                // Fresh scanner for the retry; the old one is
                                                // released first. onStop releases whichever
                                                // scanner is current.
                                                if (deviceScanner != null) deviceScanner.release();
                                                deviceScanner = new DeviceScanner(getActivity());
                                                refreshDevices();
                                                // Removes the timeout that is pending now. The
                                                // refresh's delayed update arms a new one if the
                                                // list is still empty.
                                                cancelTimeout();
                                                // Message 1 reaches the else branch below. For
                                                // example, with an empty list the timeout at 4 s
                                                // sends 2, discovery is retried, and 5 s later the
                                                // dialog appears if the searching overlay is still
                                                // visible.
                                                workerHandler.sendEmptyMessageDelayed(1, 5000);
                                            }
                                        }
                                    });
                                } else {
                                    Log.d("AtvRemote.DevcLstFrgmnt", "handleMessage: " + msg.what);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A visible searching overlay means nothing has been
                                            // listed, so the overlay is swapped for the not-found
                                            // dialog. Otherwise the list or the no-Wi-Fi view is
                                            // showing, and only the new-devices layout is hidden.
                                            if (getNoDevicesOverlay().getVisibility() == View.VISIBLE) {
                                                getNoDevicesOverlay().setVisibility(View.GONE);
                                                createNotFoundDialog();
                                            } else {
                                                Log.d("AtvRemote.DevcLstFrgmnt", "run: Else Block");
                                                getNewDevicesLayout().setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            }
                        };

                // Processes messages on this thread until the looper is quit, either in onDetach
                // or by the next onViewCreated.
                Looper.loop();
            }
        }.start();

        // Runs on the main thread 4 s after startTimeout. If still searching, it sends message 2
        // to the worker for a retry. Otherwise it hides the new-devices layout.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (getNoDevicesOverlay().getVisibility() == View.VISIBLE) {
                    workerHandler.sendEmptyMessage(2);
                } else {
                    getNewDevicesLayout().setVisibility(View.GONE);
                }
            }
        };
    }

    private View getNoDevicesOverlay() {
        return noDevicesOverlay;
    }

    private LinearLayout getNewDevicesLayout() {
        return newDevicesLayout;
    }

    /**
     * No-op until onViewCreated has created the handler and runnable. Removing first leaves a
     * single pending timeout.
     */
    void startTimeout() {
        cancelTimeout();
        if (timeoutHandler != null && timeoutRunnable != null)
            timeoutHandler.postDelayed(timeoutRunnable, 4000);
    }

    /**
     * Does nothing before onViewCreated has created the handler and runnable.
     */
    void cancelTimeout() {
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Chooses the screen from the current state and does nothing when detached. With no
     * connectivity it shows the no-Wi-Fi view and reports onNoWifi. With connectivity and at least
     * one device it shows the list. With connectivity and none, it shows the searching view, which
     * rearms the 4 s timeout, and reports onSearchStarted.
     */
    public void updateViewState() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!NetworkUtils.isConnectivityAvailable(activity)) {
                showNoWifiError(activity);


                if (listener != null)
                    listener.onNoWifi();
            } else {

                if (adapter != null && adapter.getCount() > 0) {

                    showDeviceList();
                } else {

                    showSearchingStatus(activity);

                    if (listener != null)
                        listener.onSearchStarted();
                }
            }
        }
    }

    /**
     * Must be implemented by the host activity. onAttach enforces this, and onDetach drops the
     * reference.
     */
    public interface HubSelectListener {
        /**
         * Called when a device is chosen
         *
         * @param hub The selected device
         */
        void onDeviceSelected(ConnectionInfo hub);

        /**
         * Called when the device discovery is started
         */
        void onSearchStarted();

        /**
         * Called when the device list changes.
         */
        void onListChanged();

        /**
         * Called when there is no wifi connection.
         */
        void onNoWifi();
    }

    /**
     * Keeps devices in step with scanner callbacks. Each change that applies refreshes the
     * adapter, recomputes the view and tells the listener, and added entries are re-sorted by
     * name. Discovery start, stop and state-change callbacks are ignored.
     */
    private class DiscoveryListener extends DeviceScanner.Callback {
        @Override
        public void onDeviceFound(ConnectionInfo device) {
            // A device already in the list, judged by equals, is ignored.
            if (!devices.contains(device)) {
                // When the stored password-connected flag is set, the next new device is passed
                // straight to the listener as a selection and the flag is cleared, so this happens
                // only once per setting.
                if (AppPrefs.getInstance(getActivity()).isPasswordConnected()) {

                    try {
                        AppPrefs.getInstance(getActivity()).setIsPasswordConnected(false);

                        if (listener != null) listener.onDeviceSelected(device);
                    } catch (IndexOutOfBoundsException ex) {
                        Log.d("TAG", "onCreateView: " + ex.getMessage());
                    }
                }
                // Adding through the adapter also appends to devices, which backs it.
                adapter.add(device);
                adapter.sort(nameComparator);
                adapter.notifyDataSetChanged();
                updateViewState();
                if (listener != null) listener.onListChanged();
            }
        }

        @Override
        public void onDeviceLost(ConnectionInfo device) {
            // Only removing a device that was actually listed triggers updates.
            if (devices.remove(device)) {
                adapter.notifyDataSetChanged();
                updateViewState();
                if (listener != null) listener.onListChanged();
            }
        }

        @Override
        public void onDeviceChanged(ConnectionInfo oldDevice, ConnectionInfo newDevice) {
            // The replacement is added only if the old entry was present, so an unknown oldDevice
            // leaves the list unchanged.
            if (devices.remove(oldDevice)) {
                adapter.add(newDevice);
                adapter.sort(nameComparator);
                adapter.notifyDataSetChanged();
                updateViewState();
                if (listener != null) listener.onListChanged();
            }
        }

        @Override
        public void onDiscoveryStopped() {

        }

        @Override
        public void onStateChanged(int oldState) {
        }

        @Override
        public void onDiscoveryStarted() {
        }
    }
}
