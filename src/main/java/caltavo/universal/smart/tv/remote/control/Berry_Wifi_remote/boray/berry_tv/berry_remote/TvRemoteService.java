/*
 * Keeps one remote-control connection to a saved TV device, relays every event from that
 * connection to a single registered listener on the main thread, and forwards text-input calls
 * from the phone UI to the TV. onCreate starts a background thread and queues message 1, which
 * builds the Wearable client. Each onStartCommand queues message 2, which runs startClient to
 * reuse, replace or open the RemoteClient. The callbacks in clientListener keep connectionState,
 * client, connectedDevice and capabilities in step with the link, and refresh the foreground
 * notification and the Wear reachability capability. Wear messages are turned into key events.
 * Bug-report captures are stored as files through BugReportProvider and shared with an
 * ACTION_SEND_MULTIPLE intent.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import caltavo.universal.smart.tv.remote.control.R;
import app.remote2.InputConnectionApi;
import app.remote2.NotificationHelper;
import app.discovery.ConnectionInfo;
import s2.RemoteClient;

public class TvRemoteService extends Service implements
    MessageApi.MessageListener,
    InputConnectionApi,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

  private static final String TAG = "AtvRemote.ClntLstnrSrvc";

  /**
   * Gates only the verbose logs; Log.e, Log.w and Log.wtf calls outside an if (DEBUG) are written
   * whatever this holds.
   */
  public static boolean DEBUG = true;

  /**
   * NO_CONNECTION is the starting value and is set again on a rejected configuration or a failed
   * connect, while DISCONNECTED is set only by onDisconnected. getStatusText and onStartCommand
   * treat the two the same way.
   */
  public enum ConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    NO_CONNECTION
  }

  /**
   * Returned by every onBind, so a bound component in this process can reach this service object
   * directly through getService.
   */
  private Binder binder = new LocalBinder();
  /**
   * Written by the clientListener callbacks, by startClient and by onStartCommand, and read by
   * getStatusText to pick the notification text.
   */
  public ConnectionState connectionState = ConnectionState.NO_CONNECTION;
  /**
   * The saved connection info that the current client was opened for. startClient compares it with
   * the freshly loaded info to decide whether an existing client can be kept.
   */
  public ConnectionInfo connectedDevice;
  public RemoteClient client;
  /**
   * Last value reported by onCapabilities, and cleared by disconnect and onDisconnected.
   * sendAppSwitchAvailability reports "off" while it is null.
   */
  public TvCapabilities capabilities;
  /**
   * Replaced by a new object on status 2, filled by onAsset, saved on status 3, and read again by
   * the "send" start command to build the share intent.
   */
  public BugReportState bugReportState;
  public GoogleApiClient googleApiClient = null;
  /**
   * True after status 0 or 2 and false after status 1 or 3. cancelBugReportCapture sends nothing
   * while it is false.
   */
  public boolean bugReportActive;
  /**
   * Set only by startForegroundNotification and cleared by resetForegroundFlag. While it is false,
   * updateForeground leaves the notification unchanged.
   */
  private boolean foregroundActive = false;
  private boolean bugReportPending;
  /**
   * Runs messages 1 and 2 on backgroundThread, so initGoogleClient and every startClient from a
   * start command run off the main thread and in the order they were queued.
   */
  private Handler backgroundHandler;
  private HandlerThread backgroundThread;
  /**
   * Assigned in onCreate and used by the bug-report notification methods and by status 3 to cancel
   * the capturing notification.
   */
  private NotificationManager notificationManager;

  /**
   * One capture. bugReportName is set when status 2 creates it, and screenshotReady turns true
   * only once a "bugreport/screenshot" asset has arrived.
   */
  class BugReportState {
    String bugReportName;
    boolean screenshotReady;
    byte[] screenshotData;
    byte[] bugReportData;
  }


  /**
   * Registered in onCreate only when ConnectionManager.foregroundEnabled is true. Clearing the
   * flag after stopSelf means later connection callbacks do not put the running notification back
   * up through updateForeground.
   */
  private BroadcastReceiver killReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (DEBUG) Log.d(TAG, "Service killed from intent.");
      stopSelf();
      resetForegroundFlag();
    }
  };

  /**
   * Handed to RemoteClient.connect. Each callback first updates this service's own state and then,
   * only if a listener is set at that moment, posts the same call to it through postToUiThread. A
   * listener registered later gets no replay of earlier events.
   */
  private RemoteClient.Listener clientListener = new RemoteClient.Listener() {

    // Assets are kept only while a BugReportState exists, so anything arriving before status 2 is
    // logged and dropped. Names other than the two bug-report names are ignored.
    @Override
    public void onAsset(final RemoteClient client, String name, Map<String, String> metadata, final byte[] data) {
      if (DEBUG) Log.w(TAG, "onAsset " + name + " " + data.length);
      if (bugReportState == null) {
        Log.e(TAG, "Received asset without bug report status start");
        return;
      }

      if (TextUtils.equals(name, "bugreport/screenshot")) {
        bugReportState.screenshotData = data;
        bugReportState.screenshotReady = true;
      } else if (TextUtils.equals(name, "bugreport/data")) {
        bugReportState.bugReportData = data;
      }
    }

    // Handles statuses 0 to 3 and forwards every status, known or not, to the listener. For
    // example, status 2, then both assets, then status 3 creates the state, stores the data,
    // writes the files, and restarts this service with the "send" extra, which onStartCommand
    // routes to fireBugReportIntent.
    @Override
    public void onBugReportStatus(final RemoteClient client, final int status) {
      if (DEBUG) Log.v(TAG, "onBugReportStatus " + status);
      switch (status) {
        case 0:
          bugReportActive = true;
          notifyBugReportCapturing();
          break;

        case 1:
          bugReportActive = false;
          notifyBugReportFailed();
          break;

        case 2:
          bugReportActive = true;
          // A fresh state drops data from any earlier capture. The name is "bugreport-" followed
          // by the local time in the pattern yyyy-MM-dd-HH-mm-ss, so each capture gets its own
          // file names.
          bugReportState = new BugReportState();
          DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
          bugReportState.bugReportName =  String.format("bugreport-%s", dateFormat.format(new Date()));
          break;

        case 3:
          bugReportActive = false;
          if (DEBUG) Log.v(TAG, "Bug report completed, saving files");
          // Removes the capturing notification before saving, whether or not the save then
          // succeeds.
          notificationManager.cancel(NotificationHelper.BUG_REPORT_NOTIFICATION_ID);
          if (bugReportState != null && saveBugReport(bugReportState)) {
            // The start command is sent only after both files are written, so the URIs built by
            // fireBugReportIntent point at files that already exist.
            startService(new Intent(TvRemoteService.this, TvRemoteService.class)
                .putExtra("com.google.android.tv.remote.bug_report", "send"));
          }
          break;
      }

      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onBugReportStatus(client, status);
          }
        });
      }
    }

    // Pure relay: nothing is stored, and the bundle is passed to the listener as received.
    @Override
    public void onReceivedBundle(final RemoteClient client, final int statusCode,
        final Bundle data) {
      if (DEBUG) Log.v(TAG, "mLocalRemoteListener:: onReceivedBundle " + statusCode
          + ", bundle " + data);
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onReceivedBundle(client, statusCode, data);
          }
        });
      }
    }

    // Stored before forwarding, so sendAppSwitchAvailability can answer a Wear query even when no
    // listener is registered.
    @Override
    public void onCapabilities(final RemoteClient client, final TvCapabilities capabilities) {
      if (DEBUG) Log.v(TAG, "mLocalRemoteListener:: onCapabilities");
      TvRemoteService.this.capabilities = capabilities;
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onCapabilities(client, capabilities);
          }
        });
      }
    }

    @Override
    public void onCompletions(final RemoteClient client, final CompletionInfo[] completions) {
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onCompletions(client, completions);
          }
        });
      }
    }

    @Override
    public void onConfigurationRejected(final RemoteClient client, final int statusCode) {
      if (DEBUG) Log.v(TAG, "Configuration rejected for "+client);
      // Only the state changes here. The client reference is kept, and startClient decides later
      // whether to reuse or close it.
      connectionState = ConnectionState.NO_CONNECTION;
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onConfigurationRejected(client, statusCode);
          }
        });
      }
    }

    @Override
    public void onConfigurationAccepted(final RemoteClient client) {
      if (DEBUG) Log.v(TAG, "Configuration accepted for "+client);
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onConfigurationAccepted(client);
          }
        });
      }
    }

    // Also reached from onError for an unconfigured device. The client field is left as it is, so
    // the next startClient decides whether to close it. stopSelf ends the service only once no
    // component is still bound to it.
    @Override
    public void onConnectFailed(final RemoteClient client) {
      if (DEBUG) Log.v(TAG, "Failed to connect to "+client);
      setTvReachable(false);
      connectionState = ConnectionState.NO_CONNECTION;
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onConnectFailed(client);
          }
        });
      }
      stopSelf();
    }

    // connectionState is set before updateForeground so that the refreshed notification text,
    // built by getStatusText, already shows the connected device.
    @Override
    public void onConnected(final RemoteClient client) {
      if (DEBUG) Log.v(TAG, "Connected to "+client);
      connectionState = ConnectionState.CONNECTED;
      updateForeground();
      setTvReachable(true);
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onConnected(client);
          }
        });
      }

    }

    // Moves the state to CONNECTING and refreshes the notification text, which takes effect only
    // if the running notification is already up.
    @Override
    public void onConnecting(final RemoteClient client) {
      if (DEBUG) Log.v(TAG, "onConnecting to "+client);
      connectionState = ConnectionState.CONNECTING;
      updateForeground();
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onConnecting(client);
          }
        });
      }
    }

    @Override
    public void onDeveloperStatus(final RemoteClient client, final boolean developerModeOn) {
      if (DEBUG) Log.w(TAG, "onDeveloperStatus " + developerModeOn);
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onDeveloperStatus(client, developerModeOn);
          }
        });
      }
    }

    // Clears every reference tied to the link, so the next startClient sees a null client and
    // opens a new one. The listener still receives the callback's own client argument.
    @Override
    public void onDisconnected(final RemoteClient client) {
      if (DEBUG) Log.v(TAG, "Disconnected from " + client);
      connectionState = ConnectionState.DISCONNECTED;
      TvRemoteService.this.client = null;
      connectedDevice = null;
      capabilities = null;
      updateForeground();
      setTvReachable(false);
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onDisconnected(client);
          }
        });
      }
    }

    // The listener gets the error before the unconfigured-device fallback runs, so it sees onError
    // ahead of onConnectFailed.
    @Override
    public void onError(final RemoteClient client, final Exception error) {
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onError(client, error);
          }
        });
      }
      // Both exception checks run with or without a listener. Headless, the error is not
      // forwarded, but the NO_CONNECTION fallback still runs.
      if (error instanceof RemoteClient.UnconfiguredDeviceException) {
        Log.e(TAG, "We tried to use an unconfigured device, fall back to NO_CONNECTION state");
        onConnectFailed(client);
      }
      if (error instanceof RemoteClient.InputTimeoutException) {
        Log.e(TAG, "Waiting on input timed out");
      }
    }

    @Override
    public void onHideIme(final RemoteClient client) {
      if (DEBUG) Log.v(TAG, "Hide IME");
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onHideIme(client);
          }
        });
      }
    }

    // With no listener there is nobody to enter a pairing code. The code hands null to
    // ConnectionManager.saveConnectionInfo and cancels pairing on the current client, and nothing
    // is forwarded.
    @Override
    public void onPairingRequired(final RemoteClient client) {
      if (listener != null) {
        if (DEBUG) Log.v(TAG, "Pairing required for " + client);
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onPairingRequired(client);
          }
        });
      } else {
        if (DEBUG) Log.v(TAG, "Ignoring pairing request while headless for " + client);
        ConnectionManager.saveConnectionInfo(getApplicationContext(), null);
        cancelPairing();
      }
    }

    // An IndexOutOfBoundsException thrown by the listener is caught and printed on the main
    // thread. Any other exception from the listener still propagates there.
    @Override
    public void onShowIme(final RemoteClient client, final EditorInfo editorInfo,
        final boolean restarting, final ExtractedText extractedText) {
      if (DEBUG) Log.v(TAG, "Show IME " + editorInfo);
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            try {
            listener.onShowIme(client, editorInfo, restarting, extractedText);
            } catch (IndexOutOfBoundsException ie){
              ie.printStackTrace();
            }
          }
        });
      }
    }

    // Like onDisposed and onErrorCode below, this only relays the call and changes no state in
    // this service.
    @Override
    public void onReady(final RemoteClient client) {
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onReady(client);
          }
        });
      }
    }

    @Override
    public void onDisposed(final RemoteClient client) {
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onDisposed(client);
          }
        });
      }
    }

    @Override
    public void onErrorCode(final RemoteClient client, final int errorCode) {
      if (listener != null) {
        postToUiThread(new Runnable() {
          @Override
          public void run() {
            listener.onErrorCode(client, errorCode);
          }
        });
      }
    }


  };


  /**
   * Listener type for bound UI code. It adds onServiceStopped, which onDestroy posts so the UI
   * learns that the service is going away.
   */
  public abstract static class RemoteCallbacks extends RemoteClient.Listener {
     public abstract void onServiceStopped();
  }


  /**
   * Gives a bound component in the same process a direct reference to the service instead of an
   * IPC interface.
   */
  public class LocalBinder extends Binder {
    public TvRemoteService getService() {
      return TvRemoteService.this;
    }
  }

  /**
   * Started by onDestroy. The Wear capability is cleared on the task's worker thread, and
   * onPostExecute then detaches this service's message listener and disconnects the Wearable
   * client, but only if it is connected.
   */
  private class DisconnectTask extends AsyncTask<Void, Void, Void> {

    @Override
    public Void doInBackground(Void... voids) {
      setTvReachable(false);
      return null;
    }

    @Override
    public void onPostExecute(Void voids) {
      if (googleApiClient != null && googleApiClient.isConnected()) {
        Wearable.MessageApi.removeListener(googleApiClient, TvRemoteService.this);
        googleApiClient.disconnect();
      }
    }
  }

  /**
   * This does nothing unless a capture has been reported active by status 0 or 2, and the TV is
   * still linked.
   */
  private void cancelBugReportCapture() {
    if (bugReportActive && client != null) {
      bugReportPending = true;
      client.cancelBugReport();
    }
  }

  /**
   * Does nothing until initGoogleClient has built googleApiClient on the background thread, so
   * reachability changes reported before message 1 has run are dropped.
   */
  private void setLocalCapability(String capabilityName, boolean enabled) {
    if (googleApiClient == null) return;
    if (enabled)  {
      Wearable.CapabilityApi.addLocalCapability(googleApiClient, capabilityName);
    }
    else {
      Wearable.CapabilityApi.removeLocalCapability(googleApiClient, capabilityName);
    }
  }

  /**
   * Publishes whether the TV is reachable as a local Wear capability.
   */
  public void setTvReachable(boolean reachable) {
    setLocalCapability("/android_tv_remote/tv_reachable", reachable);
  }

  /**
   * The CONNECTED text names the device from the saved connection info, not from connectedDevice,
   * and falls back to a generic text when no info is saved. The line after the switch is reached
   * only if connectionState is null.
   */
  private String getStatusText() {
    switch (connectionState) {
      case CONNECTED: {
        ConnectionInfo info = ConnectionManager.loadConnectionInfo(this);
        if (info == null) {
          return getApplicationContext().getString(R.string.status_connected);
        } else {
          CharSequence name = info.getName();
          return getApplicationContext().getString(R.string.status_connected_to, name);
        }
      }
      case NO_CONNECTION:
        return getApplicationContext().getString(R.string.status_disconnected);
      case CONNECTING:
        return getApplicationContext().getString(R.string.status_connecting);
      case DISCONNECTED:
        return getApplicationContext().getString(R.string.status_disconnected);
    }
    return getApplicationContext().getString(R.string.status_disconnected);
  }

  private void sendAppSwitchAvailability() {
    // The payload is a single byte: 1 when the reported capabilities support app switching, and 0
    // when they do not or none have arrived yet.
    boolean appSwitchAvailable = capabilities != null && capabilities.supportsAppSwitch();
    byte[] on = { 0x1 };
    byte[] off = { 0x0 };
    sendWearMessage("/send_app_switch_availability", appSwitchAvailable ? on : off);
  }

  /**
   * Writes the report as <name>.zip, and the screenshot as <name>.png, where BugReportProvider
   * serves them. False when there is no report data or it cannot be written.
   */
  private boolean saveBugReport(BugReportState state) {
    // A report with no data returns false before any file is touched, while the screenshot is
    // optional. The result of mkdirs is not checked, and a directory that cannot be created shows
    // up as an IOException from FileOutputStream.
    if (state.bugReportData == null) return false;
    File dir = BugReportProvider.getBugReportDir(this);
    dir.mkdirs();
    try {
      try (FileOutputStream out = new FileOutputStream(new File(dir, state.bugReportName + ".zip"))) {
        out.write(state.bugReportData);
      }
      // Without a screenshot only the zip is written, and the method still returns true.
      if (state.screenshotReady) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, state.bugReportName + ".png"))) {
          out.write(state.screenshotData);
        }
      }
      return true;
    } catch (IOException e) {
      Log.e(TAG, "Cannot save the bug report", e);
      return false;
    }
  }

  /**
   * Only the base name and the screenshot flag are passed in, and the URIs are rebuilt from them.
   * For a name N, the documents are N.zip and, when the flag is set, N.png, matching the files
   * written by saveBugReport.
   */
  private void fireBugReportIntent(String bugReportName, boolean screenshot) {
    if (TextUtils.isEmpty(bugReportName)) {
      Log.wtf(TAG, "Cannot trigger bug report with no basename");
      return;
    }

    if (DEBUG) Log.i(TAG, "Firing Bug Report intent " + bugReportName + " " + screenshot);

    Uri zipUri;
    Uri screenshotUri;

    // Content URIs of BugReportProvider: a file:// URI may not leave the app.
    String authority = BugReportProvider.getAuthority(this);
    zipUri = DocumentsContract.buildDocumentUri(authority, bugReportName + ".zip");
    if (DEBUG) Log.v(TAG, "URI = " + zipUri);

    if (screenshot) {
      screenshotUri = DocumentsContract.buildDocumentUri(authority, bugReportName + ".png");
    } else {
      screenshotUri = null;
    }

    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    // The read grant lets the chosen app open the provider URIs. FLAG_ACTIVITY_NEW_TASK is needed
    // because the activity is started from a service context.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setType("application/vnd.android.bugreport");

    intent.putExtra(Intent.EXTRA_SUBJECT, "Bug Report");
    ArrayList<String> extraText = new ArrayList<String>();
    extraText.add("[enter a description of your issue]");
    // The body is sent as a one-element list holding placeholder text for the user to replace.
    intent.putExtra(Intent.EXTRA_TEXT, extraText);
    ArrayList<Uri> uris = new ArrayList<Uri>();
    uris.add(zipUri);
    if (screenshotUri != null) uris.add(screenshotUri);
    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    startActivity(intent);
  }

  /**
   * Called by the connection callbacks after a state change. It re-posts the running notification
   * with the current status text, but only once startForegroundNotification has run and nothing
   * has reset the flag since.
   */
  public void updateForeground() {
    if (foregroundActive) {
      startForegroundNotification();
    }
  }

  public ConnectionState getConnectionState() {
    return connectionState;
  }

  /**
   * Does nothing when there is no client. It closes the client and clears the link fields but
   * leaves connectionState unchanged, so callers that need a new state must set it themselves.
   */
  public void disconnect() {
    if (client != null) {
      if (DEBUG) Log.v(TAG, "disconnect");
      client.close();
      connectedDevice = null;
      client = null;
      capabilities = null;
    }
  }

  /**
   * True only when a client exists, its connection is up, and its input is active, all checked on
   * each call.
   */
  @Override
  public boolean isActive() {
    return client != null && client.isConnected() && client.isInputActive();
  }

  /**
   * Connects to the saved device unless a usable connection to it already exists.
   */
  public void startClient() {
    // The saved info is reloaded on every call. Outcomes: configured, connected and same device
    // means keep the client and return; connected but not configured while CONNECTING, or not
    // connected while CONNECTING, means wait and return; in every other case the old client is
    // closed and a new connection is started.
    ConnectionInfo connectionInfo = ConnectionManager.loadConnectionInfo(getApplicationContext());

    if (client != null) {
      if (client.isConnected()) {
        if (client.isConfigured()) {
          // A client with no recorded device is treated as belonging to another device, so it is
          // closed and replaced.
          if (connectedDevice == null || !connectedDevice.equals(connectionInfo)) {
            if (DEBUG) Log.v(TAG, "startClient(): disconnecting from another device "
                + connectedDevice);
            disconnect();
          } else {
            if (DEBUG) Log.v(TAG, "startClient(): already connected to "
                + connectionInfo);
            // The listener is called directly, not through postToUiThread, so it runs on whatever
            // thread called startClient. When message 2 triggers the call, that is the background
            // thread.
            if (listener != null) listener.onConfigurationAccepted(client);
            connectionState = ConnectionState.CONNECTED;
            return;
          }
        } else if (connectionState == ConnectionState.CONNECTING) {
          if (DEBUG) Log.v(TAG, "startClient(): device if not configured but connecting.");
          return;
        } else {
          if (DEBUG) Log.v(TAG, "startClient(): device if not configured and not connecting.");
          disconnect();
        }
      } else if (connectionState == ConnectionState.CONNECTING) {
        if (DEBUG) Log.v(TAG, "startClient(): device is still connecting");
        return;
      } else {
        if (DEBUG) Log.v(TAG, "startClient(): device is not connected.");
        disconnect();
      }
    }

    // With no saved info no client is created, and the state stays CONNECTING until a later call
    // or callback changes it.
    connectionState = ConnectionState.CONNECTING;
    connectedDevice = connectionInfo;

    if (connectedDevice != null) {
      if (DEBUG) Log.d(TAG, "Connecting to " + connectedDevice);
      // mainHandler is passed to the client together with clientListener.
      client = RemoteClient.connect(getApplicationContext(), connectedDevice, clientListener, mainHandler);
      if (DEBUG) Log.d(TAG, "Client is connected (" + client.isConnected() + ") to " + connectedDevice);
    } else if (DEBUG) {
      Log.d(TAG, "No connection info " + connectedDevice);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  /**
   * Bound to the main looper. postToUiThread posts through it, and RemoteClient.connect receives
   * it.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Callback for the Wearable client, not the TV link. Once that client connects, the capability
   * is set to match whether the TV link is up at that moment.
   */
  @Override
  public void onConnected(Bundle bundle) {
    if (DEBUG) Log.d(TAG, "Google API Client connected!");

    if (client == null || !client.isConnected()) {
      setTvReachable(false);
    } else {
      setTvReachable(true);
    }
  }

  /**
   * Failures and suspensions of the Wearable client are only logged, and nothing retries the
   * connection here.
   */
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    if (DEBUG) Log.d(TAG, "Google API Client failed to connect with error: " + connectionResult.getErrorCode());
  }

  @Override
  public void onConnectionSuspended(int cause) {
    if (DEBUG) Log.d(TAG, "Google API Client connection suspended: " + cause);
  }

  /**
   * On Android O and later, this creates a minimum-importance channel and starts the foreground
   * service with notification id 346. On older versions the method does nothing. If creating the
   * notification throws, the same call is retried with id 649 after a NullPointerException, or 872
   * after any other exception, using the same channel id.
   */
  public void startForegroundWithChannel() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        CharSequence name = getString(R.string.app_name);
        String description = "Universal TV Remote";
        String mChannelId = "universal_tv_remote";
        int importance = NotificationManager.IMPORTANCE_MIN;
        NotificationChannel mChannel = new NotificationChannel(mChannelId, name, importance);
        mChannel.setDescription(description);
        NotificationManager notificationManager =
            getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists only updates its name and description, so the
        // repeated calls from onCreate and each onStartCommand are harmless.
        notificationManager.createNotificationChannel(mChannel);
        startForeground(346, new NotificationCompat.Builder(getApplicationContext(), mChannelId)
            .setContentTitle("Universal TV Remote")
            .setSmallIcon(R.drawable.tv_remote_icon)
            .build());
      }

    } catch (NullPointerException n) {
      startForeground(649, new NotificationCompat.Builder(getApplicationContext(), "universal_tv_remote")
          .setContentTitle("Universal TV Remote")
          .setSmallIcon(R.drawable.tv_remote_icon)
          .build());
    } catch (Exception e) {
      startForeground(872, new NotificationCompat.Builder(getApplicationContext(), "universal_tv_remote")
          .setContentTitle("Universal TV Remote")
          .setSmallIcon(R.drawable.tv_remote_icon)
          .build());
    }
  }

  /**
   * The plain notification comes first, then the background thread, then message 1, then the
   * notification manager and the kill receiver.
   */
  @Override
  public void onCreate() {
    super.onCreate();

    if (DEBUG) Log.i(TAG, "Creating Virtual Remote Client Service");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundWithChannel();
    }
    // A single thread serves both message kinds, so initGoogleClient and all startClient calls
    // never overlap each other.
    backgroundThread = new HandlerThread("AtvRemote.ClntLstnrSrvc.Background");
    backgroundThread.start();
    backgroundHandler = new Handler(backgroundThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // Message values other than 1 and 2 are ignored.
        switch (msg.what) {
          case 1:
            if (DEBUG) Log.v(TAG, "Initializing");
            initGoogleClient();
            break;
          case 2:
            if (DEBUG) Log.v(TAG, "Start client");
            startClient();
            break;
        }
      }
    };
    // Message 1 is queued in onCreate, before any message 2 from onStartCommand. Both run on the
    // same looper in order, so googleApiClient exists before the first startClient runs.
    backgroundHandler.sendEmptyMessage(1);

    // Assigned before any bug-report status can arrive, because no client is created until message
    // 2 runs on the background thread.
    notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // onDestroy unregisters only under the same flag, so the register and unregister calls stay
    // paired.
    if (ConnectionManager.foregroundEnabled) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.google.android.tv.remote.KILL_SERVICE");
      // Not exported: the notification's close action is this app's own broadcast.
      ContextCompat.registerReceiver(this, killReceiver, filter,
          ContextCompat.RECEIVER_NOT_EXPORTED);
    }
  }

  /**
   * Also called directly by postToUiThread. The listener hears onServiceStopped through a
   * main-thread post, which runs after this method returns. The client is closed before
   * DisconnectTask detaches the Wearable client. Quitting the background thread discards any
   * queued messages that have not yet run.
   */
  @Override
  public void onDestroy() {
    if (DEBUG) Log.d(TAG, "onDestroy");

    if (ConnectionManager.foregroundEnabled) {
      // destroyedByCrash is set only by postToUiThread once it has called onDestroy directly.
      if (!destroyedByCrash){
        unregisterReceiver(killReceiver);
      }
      resetForegroundFlag();
    }

    if (listener != null) {
      postToUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onServiceStopped();
        }
      });
    }
    disconnect();
    new DisconnectTask().execute();

    backgroundThread.quit();
    super.onDestroy();
  }

  /**
   * Incremented by postToUiThread for each post and decremented when the post runs, so it tracks
   * how many callbacks are waiting on the main thread.
   */
  int pendingUiCallbacks = 0;
  /**
   * Read by onDestroy to skip unregistering killReceiver a second time after postToUiThread has
   * already torn the service down.
   */
  boolean destroyedByCrash = false;

  /**
   * Every start command goes foreground, reads the bug-report extra, and then queues startClient.
   * Only a command without a bug-report action moves NO_CONNECTION or DISCONNECTED to CONNECTING
   * ahead of message 2.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    boolean handled = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundWithChannel();
    }
    // The running notification, with its close action, replaces the plain one.
    startForegroundNotification();
    if (DEBUG) Log.v(TAG, "onStartCommand " + intent + " " + flags);
    if (intent != null)  {
      String bugReport = intent.getStringExtra("com.google.android.tv.remote.bug_report");
      // Sent by the bug-report notification. Capture is cancelled only if it is active and a
      // client exists.
      if (TextUtils.equals("cancel", bugReport)) {
        if (DEBUG) Log.v(TAG, "Cancelling bug report");
        cancelBugReportCapture();
        handled = true;

      } else if (TextUtils.equals("send", bugReport)) {
        if (bugReportState != null) {
          if (DEBUG) Log.i(TAG, "Firing intent to send Bug Report");
          fireBugReportIntent(bugReportState.bugReportName, bugReportState.screenshotReady);
        } else {
          if (DEBUG) Log.v(TAG, "Can't send bug report as there is no data");
        }
        handled = true;
      }
    }

    // For example, after onDisconnected the state is DISCONNECTED and client is null. A plain
    // start sets CONNECTING here, and startClient then skips straight to opening a new connection.
    if (!handled) {
      if (this.connectionState == ConnectionState.NO_CONNECTION
          || this.connectionState == ConnectionState.DISCONNECTED) {
        this.connectionState = ConnectionState.CONNECTING;
      }
    }


    // Message 2 is sent whether or not a bug-report extra was handled, so every start command also
    // runs startClient.
    if (mainHandler.getLooper().getThread().isAlive()) backgroundHandler.sendEmptyMessage(2);

    // After the process is killed, START_STICKY has the system recreate the service and call this
    // with a null intent, which goes down the plain-start path and reconnects.
    return START_STICKY;
  }

  /**
   * Without foreground mode the TV link is closed as soon as the UI unbinds. Returning true asks
   * the system to call onRebind when a component binds again.
   */
  @Override
  public boolean onUnbind(Intent intent) {
    if (!ConnectionManager.foregroundEnabled) disconnect();

    if (DEBUG) Log.d(TAG, "onUnbind Service reports status: " + connectionState);
    return true;
  }

  /**
   * Handles Wear messages. When the TV link is down, it clears the reachability capability and
   * ignores the message. A key event needs exactly 5 bytes: a big-endian int key code, then an
   * action byte. For example, 00 00 00 42 03 gives key code 66 with action 3, which sends a down
   * event and then an up event.
   */
  @Override
  public void onMessageReceived(MessageEvent messageEvent) {
    if (client == null || !client.isConnected()) {
      setTvReachable(false);
      return;
    }

    if (messageEvent != null && messageEvent.getPath() != null) {
      if (messageEvent.getPath().equals("/send_key_event")) {
        byte[] data = messageEvent.getData();
        if (data != null && data.length == 5) {
          ByteBuffer bb = ByteBuffer.wrap(data);
          int keyCode = bb.getInt();
          byte action = bb.get();
          if (DEBUG) Log.d(TAG, "Received key event from wear: " + keyCode + " " + action);
          // Action bytes other than 1, 2 and 3 are ignored without a log.
          switch (action) {
            case 1:
              client.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
              break;
            case 2:
              client.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
              break;
            case 3:
              client.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
              client.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
              break;
          }
        } else {
          Log.w(TAG, "Received invalid data for key event.");
        }
      } else if (messageEvent.getPath().equals("/query_app_switch_availability")) {
        sendAppSwitchAvailability();
      }
    }
  }

  /**
   * Asynchronous: connected Wear nodes are looked up, and the message goes to each one. If the
   * Wearable client is not connected, or no nodes are found, nothing is sent and only a warning is
   * logged. Send results are only logged.
   */
  private void sendWearMessage(final String path, final byte[] data) {
    if (googleApiClient != null && googleApiClient.isConnected()) {
      Wearable.NodeApi.getConnectedNodes(googleApiClient).setResultCallback(
          new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
              if (getConnectedNodesResult == null) {
                Log.w(TAG, "Nodes result is null.");
                return;
              }
              List<Node> connectedNodes = getConnectedNodesResult.getNodes();
              if (connectedNodes.size() == 0) {
                Log.w(TAG, "No connected nodes.");
                return;
              }
              for (Node n : connectedNodes) {
                Wearable.MessageApi.sendMessage(googleApiClient, n.getId(), path, data)
                    .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                      @Override
                      public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        if (DEBUG) Log.d(TAG, sendMessageResult.getStatus().toString());
                      }
                    });
              }
            }
          });
    } else {
      Log.w(TAG, "GoogleApiClient not available");
    }
  }

  /**
   * Runs on the background thread from message 1. The message listener is attached before connect,
   * and onConnected(Bundle) fires once the connection is up.
   */
  public void initGoogleClient() {
    googleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Wearable.API)
        .build();


    Wearable.MessageApi.addListener(googleApiClient, this);
    googleApiClient.connect();
  }

  /**
   * Dropped with a warning when the TV link is down.
   */
  public void setInteractive(boolean enabled) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send interactive " + enabled);
      return;
    }
    if (DEBUG)  Log.i(TAG, "interactive " + enabled);
    client.setInteractive(enabled);
  }

  /**
   * Like the other input methods below, this returns false when the link is down instead of
   * throwing. Otherwise it forwards the call and returns true, whatever the TV does with it.
   */
  @Override
  public boolean commitText(CharSequence text, int newCursorPosition) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send commit text");
      return false;
    }
    if (DEBUG)  Log.i(TAG, "commitText " + text + " " + newCursorPosition);
    client.commitText(text, newCursorPosition);
    return true;
  }

  @Override
  public boolean commitCompletion(CompletionInfo text) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send commitCompletion");
      return false;
    }
    if (DEBUG)  Log.i(TAG, String.format("commitCompletion %s", text));
    client.commitCompletion(text);
    return true;
  }

  @Override
  public boolean deleteSurroundingText(int before, int after) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send delete surrounding text");
      return false;
    }
    if (DEBUG)  Log.i(TAG, "deleteSurroundingText " + before + " " + after);
    client.deleteSurroundingText(before, after);
    return true;
  }

  @Override
  public boolean beginBatchEdit() {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send beginBatchEdit");
      return false;
    }
    if (DEBUG)  Log.i(TAG, "beginBatchEdit");
    client.beginBatchEdit();
    return true;
  }

  @Override
  public boolean endBatchEdit() {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send endBatchEdit");
      return false;
    }
    if (DEBUG)  Log.i(TAG, "endBatchEdit");
    client.endBatchEdit();
    return true;
  }

  @Override
  public void startVoice() {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send start voice");
      return;
    }
    if (DEBUG)  Log.i(TAG, "startVoice");
    client.startVoice();
  }

  @Override
  public void stopVoice() {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send stop voice");
      return;
    }
    if (DEBUG)  Log.i(TAG, "stopVoice");
    client.stopVoice();
  }

  /**
   * Returns 0, meaning no caps mode, when the link is down.
   */
  @Override
  public int getCursorCapsMode(int reqModes) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot getCursorCapsMode");
      return 0;
    }
    if (DEBUG)  Log.i(TAG, "getCursorCapsMode " + reqModes);
    return client.getCursorCapsMode(reqModes);
  }

  @Override
  public void sendKeyEvent(int keyCode, int action) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send key event " + keyCode + " " + action);
      return;
    }
    if (DEBUG)  Log.i(TAG, "sendKeyEvent " + keyCode + " " + action);
    client.sendKeyEvent(keyCode, action);
  }

  /**
   * Returns null when the link is down, as do the text queries below. Callers must handle null.
   */
  @Override
  public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot getExtractedText");
      return null;
    }
    if (DEBUG)  Log.i(TAG, "getExtractedText " + request + " " + flags);
    return client.getExtractedText(request, flags);
  }

  @Override
  public boolean setComposingRegion(int start, int end) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send setComposingRegion");
      return false;
    }
    if (DEBUG)  Log.i(TAG, String.format("setComposingRegion %d %d", start, end));
    client.setComposingRegion(start, end);
    return true;
  }

  @Override
  public boolean setSelection(int start, int end) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send setSelection");
      return false;
    }
    if (DEBUG)  Log.i(TAG, String.format("setSelection %d %d", start, end));
    client.setSelection(start, end);
    return true;
  }

  @Override
  public CharSequence getSelectedText(int flags) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot getSelectedText");
      return null;
    }
    if (DEBUG)  Log.i(TAG, "getSelectedText " + flags);
    return client.getSelectedText(flags);
  }

  @Override
  public CharSequence getTextBeforeCursor(int n, int flags) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot getTextBeforeCursor");
      return null;
    }
    if (DEBUG)  Log.i(TAG, "getTextBeforeCursor " + n + " " + flags);
    return client.getTextBeforeCursor(n, flags);
  }

  @Override
  public CharSequence getTextAfterCursor(int n, int flags) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot getTextAfterCursor");
      return null;
    }
    if (DEBUG)  Log.i(TAG, "getTextAfterCursor " + n + " " + flags);
    return client.getTextAfterCursor(n, flags);
  }

  @Override
  public boolean finishComposingText() {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send finishComposingText");
      return false;
    }
    if (DEBUG)  Log.i(TAG, "finishComposingText");
    client.finishComposingText();
    return true;
  }

  @Override
  public boolean setComposingText(CharSequence text, int newCursorPosition) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send set composing text");
      return false;
    }
    if (DEBUG)  Log.i(TAG, "setComposingText " + text + " " + newCursorPosition);
    client.setComposingText(text, newCursorPosition);
    return true;
  }

  @Override
  public boolean performEditorAction(int editorAction) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send perform editor action");
      return false;
    }
    if (DEBUG)  Log.i(TAG, "performEditorAction " + editorAction);
    client.performEditorAction(editorAction);
    return true;
  }

  @Override
  public boolean requestCursorUpdates(int cursorUpdateMode) {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send requestCursorUpdates");
      return false;
    }
    if (DEBUG)  Log.i(TAG, String.format("requestCursorUpdates %d", cursorUpdateMode));
    client.requestCursorUpdates(cursorUpdateMode);
    return true;
  }

  /**
   * Uses the same notification id as the capturing notification, so a failure replaces it instead
   * of adding a second one.
   */
  public void notifyBugReportFailed() {
    if (DEBUG) Log.i(TAG, "Notify Bug Report Failed");
    notificationManager.notify(NotificationHelper.BUG_REPORT_NOTIFICATION_ID,
        NotificationHelper.buildFailedNotification(this));
  }

  public void notifyBugReportCapturing() {
    if (DEBUG) Log.i(TAG, "Notify Capturing Bug Report");
    notificationManager.notify(NotificationHelper.BUG_REPORT_NOTIFICATION_ID,
        NotificationHelper.buildCapturingNotification(this));
  }

  /**
   * Called by the kill receiver and onDestroy so that updateForeground stops re-posting the
   * running notification.
   */
  public void resetForegroundFlag(){
    foregroundActive = false;
  }

  /**
   * Without foreground mode nothing is posted and the flag stays false. On Android O and later,
   * the plain notification from startForegroundWithChannel then remains.
   */
  public void startForegroundNotification() {
    if (ConnectionManager.foregroundEnabled) {
      startForeground(NotificationHelper.RUNNING_NOTIFICATION_ID,
          NotificationHelper.buildRunningNotification(getApplicationContext(), getStatusText()));
      foregroundActive = true;
    }
  }

  /**
   * Only starts the capture. Progress and results come back through onBugReportStatus and onAsset.
   */
  public void takeBugReport() {
    if (client == null || !client.isConnected()) {
      Log.w(TAG, "Not connected, cannot send takeBugReport");
      return;
    }
    if (DEBUG)  Log.i(TAG, "takeBugReport");
    client.takeBugReport();
  }

  /**
   * Checks only that a client exists, not that it is connected, so it also works while pairing on
   * a link that is still being set up.
   */
  public void cancelPairing() {
    if (client == null) {
      Log.w(TAG, "Not connected, cannot cancel pairing");
      return;
    }
    client.cancelPairing();
  }

  /**
   * Same check as cancelPairing. The secret is passed to the client unchanged.
   */
  public void setPairingSecret(String secret) {
    if (client == null) {
      Log.w(TAG, "Not connected, cannot set pairing secret");
      return;
    }
    client.setPairingSecret(secret);
  }


  /**
   * A single listener. Setting a new one replaces the old one, and null switches the service to
   * headless handling in onPairingRequired.
   */
  public RemoteCallbacks listener = null;

  public void setRemoteListener(RemoteCallbacks listener) {
    this.listener = listener;
  }

  /**
   * Nothing is posted if the main thread is not alive. For example, if the main thread stalls and
   * the 250th callback is queued, that one is removed, the counter resets to 0, and onDestroy runs
   * directly. The 249 earlier posts stay queued, and each one still decrements the counter when it
   * runs.
   */
  public void postToUiThread(Runnable task){
    if (mainHandler.getLooper().getThread().isAlive()){
      // Counted until it runs, so the counter holds the callbacks still waiting for the main thread.
      Runnable counted = () -> { pendingUiCallbacks--; task.run(); };
      mainHandler.post(counted);
      Log.d("threadIssue", "UIThread");
      pendingUiCallbacks++;
      Log.d("threadIssue", "counter" + pendingUiCallbacks);
      // Too many callbacks waiting: tear the service down and tell the UI to close
      if (pendingUiCallbacks >= 250) {
        mainHandler.removeCallbacks(counted);
        // Resetting before onDestroy keeps the onServiceStopped post inside onDestroy from
        // reaching the limit again.
        pendingUiCallbacks = 0;
        onDestroy();
        // Set after the call, so the system's own onDestroy later does not unregister again.
        destroyedByCrash = true;
        // An app-internal action string. Receivers elsewhere in the app react to it.
        Intent intent = new Intent("killAct");
        sendBroadcast(intent);
      }
    }
  }

}
