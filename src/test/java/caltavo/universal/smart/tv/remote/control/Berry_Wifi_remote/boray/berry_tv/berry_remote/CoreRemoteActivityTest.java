package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import app.discovery.ConnectionInfo;
import app.ui.HubListFragmentTest;
import app.ui.PairingFragment;
import caltavo.universal.smart.tv.remote.control.Acts.StartAndHubTest;
import caltavo.universal.smart.tv.remote.control.R;
import tv.StandInTvV1;

/** The older-protocol remote against the stand-in TV: pairing, a failed connect, the pad's keys, typing, voice, the notification. */
@RunWith(RobolectricTestRunner.class)
public class CoreRemoteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in the test that turns the TV off and on; stop closes whichever one is current.
     */
    private StandInTvV1 tv;
    private TvRemoteService service;
    /**
     * Kept so a test can pause, stop or recreate the screen.
     */
    private ActivityController<berry_CoreRemoteActivity> screen;
    private berry_CoreRemoteActivity activity;

    @Before
    public void startTv() throws Exception {
        // Port 0 here; the port actually in use is read back through getPort.
        tv = new StandInTvV1(0);
    }

    @After
    public void stop() throws Exception {
        // Only the tests that started the service have one to disconnect.
        if (service != null) service.disconnect();
        tv.close();
    }

    /** Runs the main looper until the condition holds, 10 s at most (also for the other Wi-Fi tests). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper and then sleeps 50 ms, so 200 rounds give the 10 s; the
        // closing assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void startService() {
        service = Robolectric.buildService(TvRemoteService.class).create().get();
        // Makes the screen's bindService receive this instance's binder, so test and screen share
        // one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TvRemoteService.class), service.onBind(null));
    }

    /** Opens the remote on the saved TV, as the brand lists do, until the TV asks for its code. */
    private void openRemote() throws Exception {
        ConnectionManager.saveConnectionInfo(app, new ConnectionInfo("Stand-in TV", "127.0.0.1", tv.getPort(), "_androidtvremote"));
        startService();
        Robolectric.buildActivity(Berry_RemoteActivity.class).setup(); // the entry that forwards to the core remote
        // The core screen is built from the intent the entry started, so it gets whatever extras
        // the entry put on it.
        screen = Robolectric.buildActivity(berry_CoreRemoteActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = screen.get();
        // Robolectric records a started service without running it, so the test delivers the start
        // as id 1; this begins the connect.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(app).clearStartedServices(); // Robolectric lists the screen's bind as a start too
        // A PairingFragment in the content area means the TV has asked for its code.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_parent) instanceof PairingFragment);
    }

    private void enterCode(String code) {
        ((EditText) activity.findViewById(R.id.otp_view)).setText(code);
        activity.findViewById(R.id.pairing_ok).performClick();
    }

    /** Opens the remote on the saved TV and pairs with the code the TV shows. */
    private void openPairedRemote() throws Exception {
        openRemote();
        enterCode(tv.getPairingCode());
        // Waits for connection state 1 and for the pad to be inflated, since callers look up the
        // pad's views right after.
        await(() -> activity.getConnectionState() == 1 && activity.findViewById(R.id.pad_ok) != null);
    }

    /** A finger's tap on the screen where the view is (what lies over it gets the touch). */
    private void tap(int id) {
        StartAndHubTest.touch(activity, activity.findViewById(id));
        // Advancing the clock 300 ms lets delayed work posted by the touch run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void aWrongCodeIsToldAndTheTvsNewCodeIsAskedForThenPairs() throws Exception {
        openRemote();
        // Picks a code sure to differ from the TV's: "1111" when the TV shows "0000", else "0000".
        enterCode("0000".equals(tv.getPairingCode()) ? "1111" : "0000");
        assertEquals("pairing refused", tv.awaitLog("pairing refused", 5000));
        // the app connects again, and the TV shows a new code
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // The reconnect is delivered as start id 2.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_parent) instanceof PairingFragment);
        // Read after the new pairing screen is up, so this toast is the one for the refused code.
        assertEquals(app.getString(R.string.pairing_code_wrong), ShadowToast.getTextOfLatestToast());
        enterCode(tv.getPairingCode());
        await(() -> activity.getConnectionState() == 1);
    }

    @Test
    public void theMicAsksForItsPermissionThenStreamsVoiceToTheTv() throws Exception {
        // a microphone that gives 100 ms of sound per read, as fast as one speaks
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Parks 100 ms and reports the whole buffer filled, so the recording thread reads at
            // speaking pace instead of spinning.
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(100_000_000);
                return size;
            }
        });
        openPairedRemote();
        await(() -> activity.findViewById(R.id.ime_intercept) != null);
        tap(R.id.mic_btn); // on the TV keyboard's overlay: it closes
        tap(R.id.mic_btn);
        // Robolectric records the request without a dialog; the test grants it and answers with
        // the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("voice start", tv.awaitLog("voice", 5000));
        // A third tap, now on the live mic, ends the stream.
        tap(R.id.mic_btn);
        assertNotNull(tv.awaitLog("voice end", 5000));
    }

    /** The network reports the TV at port, and the user taps it in the list. */
    private void tapTheListedTv(int port, int startId) throws Exception {
        HubListFragmentTest.announce("_androidtvremote._tcp", "Stand-in TV", "127.0.0.1", port);
        ListView list = activity.findViewById(R.id.hubs);
        // Clicking row 0 makes the screen start the service for that TV.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Robolectric does not run the start, so it is delivered here with the given id.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, startId);
    }

    @Test
    public void aSecondTapOnTheTvAfterAFailedConnectConnects() throws Exception {
        int port = tv.getPort();
        // Closing it first makes the first connect to this port fail.
        tv.close(); // the TV is off
        startService();
        // With no TV saved the screen shows the list of TVs found.
        activity = Robolectric.buildActivity(berry_CoreRemoteActivity.class).setup().get(); // no TV saved: the list
        // Drops the bind Robolectric listed as a start, so the next started service read is the
        // tap's.
        shadowOf(app).clearStartedServices();
        tapTheListedTv(port, 1);
        await(() -> ShadowToast.getLatestToast() != null); // failed: back to the list
        // Runs what the failure posted, so the list is back before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        tv = new StandInTvV1(port); // the TV is on now
        tapTheListedTv(port, 2);
        // "configure" in the TV's log shows the second connect went through.
        assertNotNull(tv.awaitLog("configure", 5000));
    }

    @Test
    public void okAndADigitOnThePadReachTheTv() throws Exception {
        openPairedRemote();
        activity.findViewById(R.id.pad_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK sends key 23, Android's DPAD_CENTER, down then up; the digit five sends key 12,
        // KEYCODE_5.
        assertEquals("key 23 down", tv.awaitLog("key", 5000));
        assertEquals("key 23 up", tv.awaitLog("key", 5000));
        activity.findViewById(R.id.btn_five).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("key 12 down", tv.awaitLog("key", 5000));
        assertEquals("key 12 up", tv.awaitLog("key", 5000));
        // volume up is held: down on press, up on release (its stop intent is the one volume down uses)
        View volumeUp = activity.findViewById(R.id.volup);
        // Down and up are sent back to back, and 200 ms of clock lets any delayed release run
        // before the log is read.
        volumeUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        volumeUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("key 24 down", tv.awaitLog("key", 5000));
        assertEquals("key 24 up", tv.awaitLog("key", 5000));
        // volume down held, then its touch taken over by a parent: released as on a lift
        View volumeDown = activity.findViewById(R.id.voldown);
        volumeDown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        volumeDown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("key 25 down", tv.awaitLog("key", 5000));
        assertEquals("key 25 up", tv.awaitLog("key", 5000));
        // After the cancel the button must not stay drawn as pressed.
        assertFalse(volumeDown.isPressed());
    }

    @Test
    public void aMuteJustBeforeTheScreenTurnsIsReleasedOnTheTv() throws Exception {
        openPairedRemote();
        activity.findViewById(R.id.mute).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate(); // within the 150 ms before the release
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The release must reach the TV even though the screen that pressed mute was destroyed.
        assertEquals("key 164 down", tv.awaitLog("key", 5000));
        assertEquals("key 164 up", tv.awaitLog("key", 5000));
    }

    @Test
    public void okAfterADigitOfTheCodeWasTakenBackAsksForTheCodeAgain() throws Exception {
        openRemote();
        PairingFragment asked = (PairingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_parent);
        EditText field = activity.findViewById(R.id.otp_view);
        field.setText(tv.getPairingCode());
        // Shortens the field to three digits, as if one had been deleted.
        field.setText(tv.getPairingCode().substring(0, 3));
        activity.findViewById(R.id.pairing_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Object shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_parent);
        // Compares instances: a new PairingFragment must replace the one shown before.
        assertTrue(shown instanceof PairingFragment && shown != asked);
    }

    @Test
    public void thePadShowsNoKeyItCannotSendAndItsOkAndArrowsAreTheirOwn() throws Exception {
        openPairedRemote();
        // Keys this pad cannot send must be hidden.
        for (int id : new int[]{R.id.rewind_btn, R.id.pause_btn, R.id.fast_fwd_btn, R.id.more_btn}) {
            assertFalse(activity.findViewById(id).isShown());
        }
        ImageView ok = activity.findViewById(R.id.pad_ok);
        // The OK key must not show the mic icon.
        assertNotEquals(R.drawable.ic_mic, shadowOf(ok.getDrawable()).getCreatedFromResId());
        // The pad's arrows need descriptions of their own, not those of the channel keys.
        assertNotEquals(activity.findViewById(R.id.chanel_up).getContentDescription(), activity.findViewById(R.id.pad_up).getContentDescription());
        assertNotEquals(activity.findViewById(R.id.chanel_down).getContentDescription(), activity.findViewById(R.id.pad_down).getContentDescription());
    }

    @Test
    public void theGamepadChosenInTheDrawerIsShownAndItsStickAndOkReachTheTv() throws Exception {
        openPairedRemote();
        RadioGroup navMode = activity.findViewById(R.id.nav_mode);
        // The third choice in the drawer's navigation group is the gamepad.
        navMode.getChildAt(2).performClick();
        View gamepad = activity.findViewById(R.id.gamepad);
        // The touch coordinates come from the gamepad's size, so it must be laid out first.
        await(() -> gamepad.isShown() && gamepad.getWidth() > 0);
        assertEquals(2, ConnectionManager.getNavMode(app)); // the next pad opens with it too
        // the stick pushed up from its centre, then OK
        float x = gamepad.getWidth() / 2f, y = gamepad.getHeight() / 2f;
        gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y - 60, 0));
        assertEquals("key 19 down", tv.awaitLog("key", 5000));
        assertEquals("key 19 up", tv.awaitLog("key", 5000));
        // pushed left, then the gesture cancelled by the system: released too
        gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - 60, y, 0));
        gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x - 60, y, 0));
        assertEquals("key 21 down", tv.awaitLog("key", 5000));
        assertEquals("key 21 up", tv.awaitLog("key", 5000));
        View ok = activity.findViewById(R.id.gp_button_center);
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("key 23 down", tv.awaitLog("key", 5000));
        assertEquals("key 23 up", tv.awaitLog("key", 5000));
        navMode.getChildAt(0).performClick(); // back to the pad: shown again
        assertTrue(activity.findViewById(R.id.pad_ok).isShown());
    }

    @Test
    public void theDrawersBugReportIsTakenFromTheTvAndSharedWithoutACrash() throws Exception {
        openPairedRemote();
        // Both queues are cleared so the reads below see only what the bug report starts.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Catches exceptions thrown on other threads, such as the service's worker calling the
        // screen back; reset in finally so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            activity.findViewById(R.id.bug_report).performClick();
            assertEquals("bug report", tv.awaitLog("bug report", 5000));
            // saved, then shared through the service's "send" command
            await(() -> shadowOf(app).peekNextStartedService() != null);
            // Delivered as start id 2, after which the service opens the share sheet.
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(app).getNextStartedActivity().getAction());
            Thread.sleep(500); // the service's worker thread takes the command too and calls the screen back
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(crash.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void textTypedInTheImeOverlayReachesTheTv() throws Exception {
        openPairedRemote();
        // the TV shows its keyboard once connected: the overlay opens over the pad
        await(() -> activity.findViewById(R.id.ime_intercept) != null);
        berry_ImeInterceptView editor = activity.findViewById(R.id.ime_intercept);
        // Commits "hi" through the view's own input connection, as a keyboard would.
        editor.onCreateInputConnection(new EditorInfo()).commitText("hi", 1);
        assertEquals("commit hi -> hi", tv.awaitLog("commit", 5000));
        // The text also stays in the overlay's own field.
        assertEquals("hi", editor.getText().toString());
    }

    @Test
    public void theNotificationsCloseActionEndsTheServiceWithTheScreenInTheBackground() throws Exception {
        openPairedRemote();
        // Pausing and stopping puts the screen in the background.
        screen.pause().stop(); // the user leaves for another app
        Notification running = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.close_remote_control), running.actions[0].title.toString());
        // Fires the action's PendingIntent as a tap on it would.
        running.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // stopped by itself and bound by no screen, the system ends it (its onDestroy closes the link)
        assertTrue(shadowOf(service).isStoppedBySelf());
        // No screen may still be bound to the service.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
