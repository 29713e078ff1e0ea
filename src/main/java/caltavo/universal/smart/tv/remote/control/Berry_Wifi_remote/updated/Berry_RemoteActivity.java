/*
 * Drives a TV over Wi-Fi. The activity opens a RemoteConnector to the address passed as the
 * "ipAdd" extra, maps each on-screen button and trackpad gesture to a KeyCode, and sends it on a
 * fresh background thread. The pairing dialog is shown up front when that address differs from the
 * one saved in AppPrefs, and again when the connection callback asks for a PIN; a submitted
 * six-digit PIN starts a 10-second timeout that onConnected cancels. Connection callbacks reach
 * the dialogs, the saved address and the ad views through a thread that posts back to the UI
 * thread. Back navigation closes the socket and the connector, then finishes once the review
 * callback runs.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.updated;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdLoader;

import host.HostActivity;

import caltavo.universal.smart.tv.remote.control.R;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.berry_CoreRemoteActivity;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.berry_TrackpadView;

import com.mukesh.OtpView;

import connection.ConnectionCallback;

import tasks.AddToRecentTask;

import locale.LocaleStore;

import protocol.RemoteMessages.KeyCode;
import protocol.RemoteMessages.PressType;

import app.remote.AppPrefs;
import app.remote.AppUtils;
import app.remote.ReviewHelper;

import java.io.IOException;
import java.net.Socket;
import java.util.Locale;
import java.util.Objects;

public class Berry_RemoteActivity extends HostActivity implements View.OnClickListener {
    /**
     * Created once in onCreate and used by every send path, by the pairing PIN and by
     * onBackPressed; those callers run on worker threads as well as the UI thread.
     */
    RemoteConnector connector;
    ImageView numButton;
    ImageView padButton;
    ImageView trackButton;
    LinearLayout tabButton;
    /**
     * Read from the "tvName" intent extra; shown in the top bar and written to the connection
     * history once the connection is confirmed.
     */
    String tvName;
    AppPrefs settings;
    LocaleStore localeManager;
    /**
     * connectHandler is created only by showConnectingDialog, so it stays null until a connecting
     * dialog has been shown; connectCheckTask is the 500 ms post made after a successful
     * connection.
     */
    Runnable connectCheckTask;
    Handler connectHandler;
    /**
     * Set together in onPinSubmit, so a non-null pinTimeoutTask means pinTimeoutHandler is
     * non-null too; the task ends the activity if no connection arrives within 10 seconds of
     * sending the PIN.
     */
    Handler pinTimeoutHandler;
    Runnable pinTimeoutTask;
    /**
     * idleTask runs doNothing; onConnectFailed and onDestroy remove it from idleHandler.
     */
    Runnable idleTask;
    Handler idleHandler;
    /**
     * Replaced with a new ProgressDialog on each showConnectingDialog call; it is shown while
     * waiting for the PIN result and again briefly after connecting, and onConnectedUi sets it to
     * null after dismissing it.
     */
    ProgressDialog connectingDialog;
    /**
     * Full-screen PIN entry dialog; checkIpMismatch tests it so a later PIN request does not stack
     * a second dialog, and onConnectedDelayed dismisses it and clears the field.
     */
    Dialog pairingDialog;

     /**
      * Static, so it outlives any one activity instance; closeSocket closes it and sets it to null
      * so a repeat close is skipped.
      */
     public static Socket sharedSocket;
     boolean connected = false;


    /**
     * Turns trackpad events into short presses: a press start sends the D-pad centre key, a key-up
     * sends the reported key, and taps and key-downs are ignored, so each of these gestures yields
     * at most one send on its own thread.
     */
    private final berry_TrackpadView.TrackpadListener trackpadListener = new berry_TrackpadView.TrackpadListener() {
        // Each key event runs on its own short-lived thread so a
        // slow send can never block the UI thread.
        private void sendKeyAsync(KeyCode key) {
            new Thread(() -> connector.sendRequest(key, PressType.SHORT)).start();
        }

        // Blocking send; called only from the thread started in onPressStart.
        private void sendCenterPress() {
            connector.sendRequest(KeyCode.KEYCODE_DPAD_CENTER, PressType.SHORT);
        }

        @Override
        public void onTap() {
        }

        @Override
        public void onPressStart() {
            new Thread(() -> sendCenterPress()).start();
        }

        @Override
        public void onKeyDown(int keyCode) {}

        // Only the release carries a KeyCode and is sent; onKeyDown's int code is dropped.
        @Override
        public void onKeyUp(KeyCode keyCode) {
            sendKeyAsync(keyCode);
        }
    };

    /**
     * The three panels selectTab swaps between; after any selectTab call exactly one of them is
     * visible.
     */
    private ConstraintLayout numbersLayout;
    private ConstraintLayout padLayout;
    private berry_TrackpadView trackpad;

    /**
     * super is not called, so the default back handling does not finish the activity. It finishes
     * only when the review callback runs.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // Close the socket in the background to avoid blocking the UI
        new Thread(() -> {
            Berry_RemoteActivity.closeSocket();
            connector.close();
        }).start();

        // The socket is already closing on another thread, so the review flow runs on a remote
        // that is being disconnected.
        ReviewHelper.requestReview(this, () -> {
            finishActivity();
        });
    }





    /**
     * Runs on the background thread from onBackPressed; if close throws, the exception is only
     * printed and the field keeps its reference.
     */
    private static void closeSocket() {
        try {
            if (sharedSocket != null) {
                sharedSocket.close();
                sharedSocket = null; // Ensure it's set to null after closing
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void finishActivity() {
            finish();
        }



    /**
     * Must run after setContentView, since every lookup is against the activity layout. Each key
     * view gets this activity as its click listener, and every one registered here has a matching
     * branch in onClick; the settings button is shown and the mic button hidden.
     */
    private void bindViews() {
        numbersLayout = findViewById(R.id.numbersLo);
        padLayout     = findViewById(R.id.padLo);
        numButton     = findViewById(R.id.num_btn);
        padButton     = findViewById(R.id.pad_btn);
        trackButton   = findViewById(R.id.track_btn);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.mute).setOnClickListener(this);
        findViewById(R.id.power).setOnClickListener(this);
        findViewById(R.id.chanel_up).setOnClickListener(this);
        findViewById(R.id.chanel_down).setOnClickListener(this);
        findViewById(R.id.pad_up).setOnClickListener(this);
        findViewById(R.id.pad_down).setOnClickListener(this);
        findViewById(R.id.pad_left).setOnClickListener(this);
        findViewById(R.id.pad_right).setOnClickListener(this);
        findViewById(R.id.pad_ok).setOnClickListener(this);
        findViewById(R.id.voldown).setOnClickListener(this);
        findViewById(R.id.volup).setOnClickListener(this);
        findViewById(R.id.play_btn).setOnClickListener(this);
        findViewById(R.id.rewind_btn).setOnClickListener(this);
        findViewById(R.id.pause_btn).setOnClickListener(this);
        findViewById(R.id.fast_fwd_btn).setOnClickListener(this);
        findViewById(R.id.home_btn).setOnClickListener(this);
        findViewById(R.id.btn_av).setOnClickListener(this);
        findViewById(R.id.more_btn).setOnClickListener(this);
        findViewById(R.id.settings_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.mic_btn).setVisibility(View.GONE);
        findViewById(R.id.settings_btn).setOnClickListener(this);
        findViewById(R.id.btn_one).setOnClickListener(this);
        findViewById(R.id.btn_two).setOnClickListener(this);
        findViewById(R.id.btn_three).setOnClickListener(this);
        findViewById(R.id.btn_four).setOnClickListener(this);
        findViewById(R.id.btn_five).setOnClickListener(this);
        findViewById(R.id.btn_six).setOnClickListener(this);
        findViewById(R.id.btn_seven).setOnClickListener(this);
        findViewById(R.id.btn_eight).setOnClickListener(this);
        findViewById(R.id.btn_nine).setOnClickListener(this);
        findViewById(R.id.btn_zero).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no network a send cannot reach the TV, so the press becomes back navigation, which
        // closes the socket and leads to the review flow.
        if (!AppUtils.isNetworkAvailable(this)) {
            onBackPressed();
            return;
        }
        // Every button sends a short press; pressType is never changed in this method.
        PressType pressType = PressType.SHORT;
        KeyCode key = null;
        int id = view.getId();


        // Maps the clicked view id to a key; for example pad_ok sends KEYCODE_ENTER rather than
        // the D-pad centre key the trackpad uses, and btn_av sends KEYCODE_TV.
        if (id == R.id.back_btn) key = KeyCode.KEYCODE_BACK;
        else if (id == R.id.power) key = KeyCode.KEYCODE_POWER;
        else if (id == R.id.mute) key = KeyCode.KEYCODE_VOLUME_MUTE;
        else if (id == R.id.home_btn) key = KeyCode.KEYCODE_HOME;
        else if (id == R.id.chanel_down) key = KeyCode.KEYCODE_CHANNEL_DOWN;
        else if (id == R.id.chanel_up) key = KeyCode.KEYCODE_CHANNEL_UP;
        else if (id == R.id.pad_up) key = KeyCode.KEYCODE_DPAD_UP;
        else if (id == R.id.pad_down) key = KeyCode.KEYCODE_DPAD_DOWN;
        else if (id == R.id.pad_left) key = KeyCode.KEYCODE_DPAD_LEFT;
        else if (id == R.id.pad_right) key = KeyCode.KEYCODE_DPAD_RIGHT;
        else if (id == R.id.volup) key = KeyCode.KEYCODE_VOLUME_UP;
        else if (id == R.id.voldown) key = KeyCode.KEYCODE_VOLUME_DOWN;
        else if (id == R.id.play_btn) key = KeyCode.KEYCODE_MEDIA_PLAY;
        else if (id == R.id.pause_btn) key = KeyCode.KEYCODE_MEDIA_PAUSE;
        else if (id == R.id.fast_fwd_btn) key = KeyCode.KEYCODE_MEDIA_FAST_FORWARD;
        else if (id == R.id.rewind_btn) key = KeyCode.KEYCODE_MEDIA_REWIND;
        else if (id == R.id.btn_av) key = KeyCode.KEYCODE_TV;
        else if (id == R.id.pad_ok) key = KeyCode.KEYCODE_ENTER;
        else if (id == R.id.more_btn) key = KeyCode.KEYCODE_MENU;
        else if (id == R.id.settings_btn) key = KeyCode.KEYCODE_SETTINGS;
        else if (id == R.id.btn_zero) key = KeyCode.KEYCODE_0;
        else if (id == R.id.btn_one) key = KeyCode.KEYCODE_1;
        else if (id == R.id.btn_two) key = KeyCode.KEYCODE_2;
        else if (id == R.id.btn_three) key = KeyCode.KEYCODE_3;
        else if (id == R.id.btn_four) key = KeyCode.KEYCODE_4;
        else if (id == R.id.btn_five) key = KeyCode.KEYCODE_5;
        else if (id == R.id.btn_six) key = KeyCode.KEYCODE_6;
        else if (id == R.id.btn_seven) key = KeyCode.KEYCODE_7;
        else if (id == R.id.btn_eight) key = KeyCode.KEYCODE_8;
        else if (id == R.id.btn_nine) key = KeyCode.KEYCODE_9;



        // The send runs on its own thread while haptic feedback fires at once on the UI thread, so
        // the feedback does not wait for the TV.
        sendKeyAsync(key, pressType);
        if (settings.isVibration())
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

    }

    private void sendKey(KeyCode key, PressType pressType) {
        connector.sendRequest(key, pressType);
    }

    /**
     * A new thread per press, so rapid presses have no guaranteed order at the connector; sendKey
     * itself blocks on connector.sendRequest.
     */
    private void sendKeyAsync(KeyCode key, PressType pressType) {
        new Thread(() -> sendKey(key, pressType)).start();
    }

    /**
     * Sends the whole text of the PIN field as the pairing code.
     */
    private void sendPin(OtpView otpView) {
        connector.sendPin(otpView.getText().toString());
    }

    /**
     * Cancelling pairing is treated as leaving the remote, so the socket is closed and the review
     * flow runs.
     */
    private void onCancelPairing(View view) {
        onBackPressed();
    }

    /**
     * Accepts exactly six characters; a five-digit entry shows the enter_correct_pin toast and
     * sends nothing. On a valid PIN the interstitial is shown first and the PIN is sent from its
     * callback whether or not the ad showed; success only resets the user action counter.
     */
    private void onPinSubmit(OtpView pinView, View view) {
        if (pinView.getText().length() != 6) {
            Toast.makeText(this, getResources().getString(R.string.enter_correct_pin), Toast.LENGTH_SHORT).show();
        } else {
            InterstitialAdManager.getInstance().showInterstitial(this, success -> {
                if (success) {
                    AppPrefs.getInstance(this).setUserActionCounter(0);
                }
                // PIN send, connecting dialog and 10-second timeout start together; onConnected
                // and onConnectFailed both remove the timeout.
                new Thread(() -> sendPin(pinView)).start();
                showConnectingDialog();
                pinTimeoutHandler = new Handler();
                pinTimeoutTask = this::onPairingTimeout;
                pinTimeoutHandler.postDelayed(pinTimeoutTask, 10000L);
            });
        }
    }

    /**
     * Runs 10 seconds after a PIN submit unless a connection or error arrives first; it does
     * nothing once the activity is destroyed, and otherwise shows the error toast, dismisses the
     * connecting dialog and finishes.
     */
    private void onPairingTimeout() {
        if (isDestroyed()) return;
        AppUtils.showToast(this, getResources().getString(R.string.opps_something_went_wrong));
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
        finish();
    }

    /**
     * Tab indexes passed to selectTab: 0 numbers, 1 D-pad, 2 trackpad.
     */
    private void onTrackTabClicked(View view) {
        selectTab(2);
    }

    private void onPadTabClicked(View view) {
        selectTab(1);
    }

    private void onNumTabClicked(View view) {
        selectTab(0);
    }

    private void onBackTopClicked(View view) {
        onBackPressed();
    }

    /**
     * Any index outside 0 to 2 falls back to the D-pad view, the same as index 1; for example
     * selectTab(5) shows padLayout with the wifi_pad_slc background. tabButton and the trackpad
     * must already be looked up in onCreate and the layouts bound by bindViews.
     */
    public void selectTab(int index) {
        if (index == 0) {
            tabButton.setBackground(ContextCompat.getDrawable(this, R.drawable.wifi_num_slc));
            padLayout.setVisibility(View.GONE);
            numbersLayout.setVisibility(View.VISIBLE);
            trackpad.setVisibility(View.GONE);
        } else if (index == 1) {
            tabButton.setBackground(ContextCompat.getDrawable(this, R.drawable.wifi_pad_slc));
            padLayout.setVisibility(View.VISIBLE);
            numbersLayout.setVisibility(View.GONE);
            trackpad.setVisibility(View.GONE);
        } else if (index == 2) {
            tabButton.setBackground(ContextCompat.getDrawable(this, R.drawable.wifi_track_slc));
            padLayout.setVisibility(View.GONE);
            numbersLayout.setVisibility(View.GONE);
            trackpad.setVisibility(View.VISIBLE);
        } else {
            tabButton.setBackground(ContextCompat.getDrawable(this, R.drawable.wifi_pad_slc));
            padLayout.setVisibility(View.VISIBLE);
            numbersLayout.setVisibility(View.GONE);
            trackpad.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below; showPairingDialog can run before
        // the other views are bound because the dialog has its own content view.
        setContentView(R.layout.remote_input_fragment);
        Objects.requireNonNull(getSupportActionBar()).hide();
        settings = AppPrefs.getInstance(this);
        localeManager = LocaleStore.getInstance(this);
        // Compares the saved address case-insensitively with the "ipAdd" extra; only a match skips
        // the up-front pairing dialog, and a TV that still asks for a PIN gets one later through
        // onPinRequested.
        boolean sameDevice = settings.getSavedDevice().equalsIgnoreCase(getIntent().getStringExtra("ipAdd"));
        if (!sameDevice) {
            // The locale is applied before the dialog is built, so its layout inflates with the
            // chosen language; setLocale is called again at the end of onCreate.
            setLocale(LocaleStore.getInstance(this).getLanguageCode());
            showPairingDialog();
        }
        tvName = getIntent().getStringExtra("tvName");
        // Created before any callback can fire; connect is called only at the end of onCreate,
        // after the views and idleHandler the callbacks use exist.
        connector = new RemoteConnector(this);
        trackpad = findViewById(R.id.trackpad);
        tabButton = findViewById(R.id.numpadtrackBtn);
        trackpad.setListener(trackpadListener);
        findViewById(R.id.back_btn_top).setOnClickListener(this::onBackTopClicked);
        findViewById(R.id.topView).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvName)).setText(tvName);
        bindViews();
        numButton.setOnClickListener(this::onNumTabClicked);
        padButton.setOnClickListener(this::onPadTabClicked);
        trackButton.setOnClickListener(this::onTrackTabClicked);
        idleHandler = new Handler();
        idleTask = () -> doNothing();

        // onPinRequested and onError start a thread that only posts back to the UI thread;
        // onConnected dismisses the PIN-wait dialog directly before doing the same.
        final ConnectionCallback connectionCallback = new ConnectionCallback() {
            @Override
            public void onConnected() {
                Log.d("rcb", "RemotActConnected");
                // Records the connection in a static flag shared with berry_CoreRemoteActivity.
                berry_CoreRemoteActivity.remoteConnected = true;
                // pinTimeoutHandler is non-null only after a PIN submit, so the PIN-wait dialog is
                // dismissed here only on the pairing path; a saved device that connects straight
                // away skips this block.
                if (pinTimeoutHandler != null) {
                    pinTimeoutHandler.removeCallbacks(pinTimeoutTask);
                    if (connectingDialog != null && connectingDialog.isShowing()) {
                        connectingDialog.dismiss();
                    }
                }
                new Thread(this::postConnected).start();
            }

            @Override
            public void onPinRequested() {
                Log.d("rcb", "RemotActPinReq.");
                new Thread(this::postIpCheck).start();
            }

            private void postIpCheck() {
                runOnUiThread(this::checkIpMismatch);
            }

            // Runs on the UI thread and repeats the onCreate address check, also skipping a
            // destroyed activity.
            private void checkIpMismatch() {
                boolean ipMismatch = !settings.getSavedDevice().equalsIgnoreCase(getIntent().getStringExtra("ipAdd"));
                // The TV now shows its code: the PIN dialog must be up to take it.
                if (ipMismatch && !isDestroyed() && (pairingDialog == null || !pairingDialog.isShowing())) {
                    showPairingDialog();
                }
            }

            private void postConnected() {
                runOnUiThread(this::onConnectedDelayed);
            }

            // Saves the address before the destroyed check, so a connection that lands after the
            // activity is gone still counts as paired on the next launch. Then it shows a second
            // connecting dialog, which creates connectHandler, schedules onConnectedUi to dismiss
            // it after 500 ms, and closes the pairing dialog right away.
            private void onConnectedDelayed() {
                settings.setSavedDevice(getIntent().getStringExtra("ipAdd"));

                if (isDestroyed()) return;

                showConnectingDialog();
                connectCheckTask = this::onConnectedUi;
                // connectHandler is null only when no connecting dialog was ever shown, as when
                // showConnectingDialog returned early on a finishing activity; then onConnectedUi
                // is not scheduled.
                if (connectHandler != null) {
                    connectHandler.postDelayed(connectCheckTask, 500L);
                }

                if (!isFinishing() && pairingDialog != null && pairingDialog.isShowing()) {
                    pairingDialog.dismiss();
                    pairingDialog = null;
                }
            }

            // Does nothing unless the dialog from onConnectedDelayed is still showing; since it
            // then nulls the field, the post-connection setup runs at most once per dialog.
            private void onConnectedUi() {
                if (isFinishing()) return;
                if (connectingDialog == null || !connectingDialog.isShowing()) return;

                connectingDialog.dismiss();
                connectingDialog = null;

                // Record this TV in the connection history
                new AddToRecentTask(Berry_RemoteActivity.this, tvName, "WIFI").execute();

                // Styles the ad button with a 4 px stroke in the colour string from AppPrefs,
                // which Color.parseColor must accept, such as "#RRGGBB", or it throws
                // IllegalArgumentException; the background must be a GradientDrawable or the cast
                // throws.
                Button callToAction = findViewById(R.id.ad_call_to_action);
                GradientDrawable background = (GradientDrawable) callToAction.getBackground();
                String colors = AppPrefs.instance.getNativeAdsColor();
                Log.d("drawable", "setting");
                if (background != null) {
                    Log.d("drawable", "setting: "+colors);
                    background.setStroke(4, Color.parseColor(colors));
                }

                // The native ad is requested only here, after the connection is confirmed.
                NativeAdLoader adLoader = new NativeAdLoader();
                adLoader.loadOtherNativeAd(
                        Berry_RemoteActivity.this,
                        findViewById(R.id.fl_adplaceholder),
                        false
                );
            }

            @Override
            public void onError(String s) {
                new Thread(this::postError).start();
                Log.d("rcb", "RemotActError");
            }

            private void postError() {
                runOnUiThread(this::onConnectFailed);
            }

            // Overwrites the saved address with a fixed one, so the onCreate check no longer
            // matches this TV and the next launch shows the pairing dialog again. The pending
            // tasks are removed before finishing so none runs on the closing activity.
            private void onConnectFailed() {
                settings.setSavedDevice("1.1.1.1");
                if (connectCheckTask != null) {
                    connectHandler.removeCallbacks(connectCheckTask);
                }
                if (pinTimeoutTask != null) {
                    pinTimeoutHandler.removeCallbacks(pinTimeoutTask);
                }
                if (idleTask != null) {
                    idleHandler.removeCallbacks(idleTask);
                }
                Toast.makeText(Berry_RemoteActivity.this, getString(R.string.opps_something_went_wrong), Toast.LENGTH_SHORT).show();
                finish();
            }
        };
        connector.connect(getIntent().getStringExtra("ipAdd"), connectionCallback);
        setLocale(LocaleStore.getInstance(this).getLanguageCode());
    }

    /**
     * All pending posts on connectHandler and pinTimeoutHandler are dropped, which stops
     * onConnectedUi and onPairingTimeout from running after destruction; both also check the
     * activity state themselves.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (idleHandler != null) {
            idleHandler.removeCallbacks(idleTask);
        }
        if (connectHandler != null) {
            connectHandler.removeCallbacksAndMessages(null);
        }
        if (pinTimeoutHandler != null) {
            pinTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private static void doNothing() {
        // Intentionally empty — no-op timer callback
    }

    /**
     * Builds a new full-screen, non-cancellable dialog each call and stores it in pairingDialog;
     * callers check isShowing first where a duplicate matters. Only pin_view is shown while
     * otp_view is hidden, OK goes to onPinSubmit and Cancel to onCancelPairing, and errors while
     * styling the window are caught so the dialog still shows.
     */
    public void showPairingDialog() {
        pairingDialog = new Dialog(this);
        try {
            pairingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        } catch (Exception e) {
        }
        pairingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pairingDialog.setContentView(R.layout.fragment_pairing);
        pairingDialog.setCancelable(false);
        pairingDialog.setCanceledOnTouchOutside(false);
        try {
            // MATCH_PARENT for both width and height, so the pairing dialog fills the screen.
            pairingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
        }
        //rendering views
        Button ok = pairingDialog.findViewById(R.id.pairing_ok);

        Button cancel = pairingDialog.findViewById(R.id.pairing_cancel);
        OtpView pinView = pairingDialog.findViewById(R.id.pin_view);
        View otpView = pairingDialog.findViewById(R.id.otp_view);
        pinView.setVisibility(View.VISIBLE);
        otpView.setVisibility(View.GONE);
        cancel.setOnClickListener(this::onCancelPairing);
        ok.setOnClickListener(v -> onPinSubmit(pinView, v));


        pairingDialog.show();
    }

    /**
     * Builds a Locale from a language code such as "en", writes it into the Resources
     * configuration and calls onConfigurationChanged directly, so the change reaches this activity
     * without recreating it.
     */
    public void setLocale(String language) {
        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        onConfigurationChanged(configuration);
    }



    /**
     * Each call makes a new ProgressDialog and a new Handler and replaces both fields, so
     * connectingDialog points at the latest dialog and connectHandler exists only once a dialog
     * has been shown.
     */
    public void showConnectingDialog() {
        // Guard against showing the dialog on an activity that is already
        // finishing or destroyed.
        if (isDestroyed() || isFinishing()) return;
        connectingDialog = new ProgressDialog(this);
        connectingDialog.setMessage(getString(R.string.connecting_dialog));
        connectingDialog.setCancelable(false);
        connectingDialog.setCanceledOnTouchOutside(false);
        connectingDialog.show();
        connectHandler = new Handler();
    }

}
