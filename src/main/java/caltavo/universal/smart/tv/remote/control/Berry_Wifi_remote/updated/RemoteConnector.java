/*
 * Opens a remote-control link to a device at a given IP on port 6466, and pairs with it first when
 * that IP is not the saved one. connect() builds a RemoteSocket whose callbacks are relayed to the
 * caller's ConnectionCallback. If AppPrefs already holds the IP, the socket starts at once;
 * otherwise a PairingSession runs and the socket starts only after onPaired. While pairing, a
 * connecting dialog appears when the session is created and closes when a PIN is requested or
 * three seconds later, whichever comes first. The caller then passes the PIN to sendPin(), and
 * sendRequest() and close() act on the socket from the latest connect().
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.updated;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;

import caltavo.universal.smart.tv.remote.control.R;

import app.remote.AppPrefs;

import connection.ConnectionCallback;

import control.RemoteManager;

import host.HostActivity;

import pairing.PairingCallback;
import pairing.PairingSession;

import protocol.RemoteMessages;

import remote.RemoteSocket;

public class RemoteConnector extends RemoteBase
{
    private final HostActivity activity;
    private RemoteSocket connection;
    private PairingSession pairing;

    RemoteConnector(HostActivity activity) {
        this.activity = activity;
    }


    /**
     * Run by the three-second timer from showProgress(). It skips a destroyed or finishing
     * activity and a dialog that is already gone, and it clears the field so the next show starts
     * fresh.
     */
    private void dismissDialog() {
        if (activity.isDestroyed()) return;
        if (!activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    public void connect(String deviceIp, ConnectionCallback callback) {
        // Each call replaces the socket held in connection, so sendRequest() and close() always
        // act on the newest one.
        connection = new RemoteSocket(activity, deviceIp, 6466, new RemoteSocket.SocketCallback() {
            @Override public void onConnected() {
                callback.onConnected();
                Log.d("rcb", "Connected");
            }

            // An SSL failure reaches the caller only as the generic text "error".
            @Override public void onSslError() {
                callback.onError("error");
                Log.d("rcb", "SSl Error");
            }

            @Override public void onError(String errorMessage) {
                callback.onError(errorMessage);
                Log.d("rcb", "Error: "+errorMessage);
            }
        });
        // The match ignores case. A known device skips pairing and opens the socket directly. A
        // null saved value would throw here.
        if(AppPrefs.getInstance(activity).getSavedDevice().equalsIgnoreCase(deviceIp))
        {
            connection.start();
        }else{
            pairing = new PairingSession(activity, new PairingCallback() {
                @Override public void onSessionCreated() {
                    Log.d("rcb", "Session Created");
                    try {
                        // The new thread only posts showProgressSafe to the UI thread, where the
                        // dialog is built.
                        new Thread(RemoteConnector.this::showProgressOnUi).start();
                    } catch (AndroidRuntimeException | WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }

                @Override public void onPinRequested() {
                    callback.onPinRequested();
                    Log.d("rcb", "Pin Requested");
                    // The dialog cannot be cancelled by the user, so it is closed here when the
                    // caller is asked for the PIN.
                    new Thread(RemoteConnector.this::dismissProgressOnUi).start();
                }

                @Override public void onPaired() {
                    // The IP is stored before the socket starts, so the next connect() to it takes
                    // the direct branch; a failure to start is only printed.
                    RemoteManager.getInstance().saveDevice(deviceIp);
                    try{connection.start();}catch (Exception e){e.printStackTrace();}

                    Log.d("rcb", "Paired");
                }

                @Override public void onSessionEnd() {
                    Log.d("rcb", "Session End");
                }
            });
            pairing.start();
        }
    }

    public void sendRequest(RemoteMessages.KeyCode key, RemoteMessages.PressType direction) {
        // Before connect() nothing is sent.
        if (connection != null)
            connection.send(key, direction);
    }

    /** Ends the link opened by connect(); the end is not reported as an error. */
    public void close() {
        if (connection != null)
            connection.close();
    }

    /**
     * Forwards the user's PIN to the pairing session from the latest connect(), so that connect()
     * must have taken the pairing branch.
     */
    public void sendPin(String pin) {
        pairing.sendPin(pin);
    }
    /**
     * The current connecting dialog, or null when none is shown; showProgress() sets it and either
     * dismiss path clears it.
     */
    ProgressDialog progressDialog;

    // ------------------ Helper: Show/Dismiss ------------------
    private void dismissProgressOnUi() {
        activity.runOnUiThread(this::dismissProgress);
    }

    private void showProgressSafe() {
        if (activity.isDestroyed()) return;
        showProgress();
    }

    /**
     * Called from a worker thread; it posts to the UI thread and skips if the activity is
     * destroyed by then.
     */
    private void showProgressOnUi() {
        activity.runOnUiThread(this::showProgressSafe);
    }

    /**
     * Same checks as dismissDialog(); this is the path taken when the PIN is requested.
     */
    private void dismissProgress() {
        if (activity.isDestroyed()) return;

        if (!activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Set anew on each showProgress(). The pending dismissTask stays queued when the dialog closes
     * earlier, and the null check in dismissDialog() absorbs that late run.
     */
    Handler handler;
    Runnable dismissTask;

    /**
     * Must run on the UI thread. Builds a dialog that tapping outside or pressing back cannot
     * close, with a spinner tinted #00b0ff as its view, then schedules dismissDialog after 3000 ms
     * on the calling thread's Looper.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.connecting_dialog));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Change bar color
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
        // The ProgressBar is created only so that its indeterminate drawable can be tinted and set
        // as the dialog view.
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.setColorFilter(Color.parseColor("#00b0ff"), PorterDuff.Mode.SRC_IN);
        progressDialog.setView(progressBar);

        progressDialog.show();

        // Auto dismiss after 3 seconds
        handler = new Handler();

        dismissTask = () -> dismissDialog();

        handler.postDelayed(dismissTask, 3000);
    }
}
