package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.discovery.ConnectionInfo;
import app.ui.PairingFragment;
import caltavo.universal.smart.tv.remote.control.R;
import tv.StandInTvV1;

/** The older-protocol remote against the stand-in TV: pairing, the pad's keys, typing, the notification. */
@RunWith(RobolectricTestRunner.class)
public class CoreRemoteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInTvV1 tv;
    private TvRemoteService service;
    private berry_CoreRemoteActivity activity;

    @Before
    public void startTv() throws Exception {
        tv = new StandInTvV1(0);
    }

    @After
    public void stop() throws Exception {
        if (service != null) service.disconnect();
        tv.close();
    }

    /** Runs the main looper until the condition holds, 10 s at most (also for the other Wi-Fi tests). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the remote on the saved TV, as the brand lists do, and pairs with the code the TV shows. */
    private void openPairedRemote() throws Exception {
        ConnectionManager.saveConnectionInfo(app, new ConnectionInfo("Stand-in TV", "127.0.0.1", tv.getPort(), "_androidtvremote"));
        service = Robolectric.buildService(TvRemoteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TvRemoteService.class), service.onBind(null));
        Robolectric.buildActivity(Berry_RemoteActivity.class).setup(); // the entry that forwards to the core remote
        activity = Robolectric.buildActivity(berry_CoreRemoteActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_parent) instanceof PairingFragment);
        ((EditText) activity.findViewById(R.id.otp_view)).setText(tv.getPairingCode());
        activity.findViewById(R.id.pairing_ok).performClick();
        await(() -> activity.getConnectionState() == 1 && activity.findViewById(R.id.pad_ok) != null);
    }

    @Test
    public void okAndADigitOnThePadReachTheTv() throws Exception {
        openPairedRemote();
        activity.findViewById(R.id.pad_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("key 23 down", tv.awaitLog("key", 5000));
        assertEquals("key 23 up", tv.awaitLog("key", 5000));
        activity.findViewById(R.id.btn_five).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("key 12 down", tv.awaitLog("key", 5000));
        assertEquals("key 12 up", tv.awaitLog("key", 5000));
        // volume up is held: down on press, up on release (its stop intent is the one volume down uses)
        View volumeUp = activity.findViewById(R.id.volup);
        volumeUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        volumeUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("key 24 down", tv.awaitLog("key", 5000));
        assertEquals("key 24 up", tv.awaitLog("key", 5000));
    }

    @Test
    public void thePadShowsNoKeyItCannotSendAndItsOkAndArrowsAreTheirOwn() throws Exception {
        openPairedRemote();
        for (int id : new int[]{R.id.rewind_btn, R.id.pause_btn, R.id.fast_fwd_btn, R.id.more_btn}) {
            assertFalse(activity.findViewById(id).isShown());
        }
        ImageView ok = activity.findViewById(R.id.pad_ok);
        assertNotEquals(R.drawable.ic_mic, shadowOf(ok.getDrawable()).getCreatedFromResId());
        assertNotEquals(activity.findViewById(R.id.chanel_up).getContentDescription(), activity.findViewById(R.id.pad_up).getContentDescription());
        assertNotEquals(activity.findViewById(R.id.chanel_down).getContentDescription(), activity.findViewById(R.id.pad_down).getContentDescription());
    }

    @Test
    public void theGamepadChosenInTheDrawerIsShownAndItsStickAndOkReachTheTv() throws Exception {
        openPairedRemote();
        RadioGroup navMode = activity.findViewById(R.id.nav_mode);
        navMode.getChildAt(2).performClick();
        View gamepad = activity.findViewById(R.id.gamepad);
        await(() -> gamepad.isShown() && gamepad.getWidth() > 0);
        assertEquals(2, ConnectionManager.getNavMode(app)); // the next pad opens with it too
        // the stick pushed up from its centre, then OK
        float x = gamepad.getWidth() / 2f, y = gamepad.getHeight() / 2f;
        gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        gamepad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y - 60, 0));
        assertEquals("key 19 down", tv.awaitLog("key", 5000));
        assertEquals("key 19 up", tv.awaitLog("key", 5000));
        View ok = activity.findViewById(R.id.gp_button_center);
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("key 23 down", tv.awaitLog("key", 5000));
        assertEquals("key 23 up", tv.awaitLog("key", 5000));
        navMode.getChildAt(0).performClick(); // back to the pad: shown again
        assertTrue(activity.findViewById(R.id.pad_ok).isShown());
    }

    @Test
    public void theDrawersBugReportIsTakenFromTheTvAndShared() throws Exception {
        openPairedRemote();
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.bug_report).performClick();
        assertEquals("bug report", tv.awaitLog("bug report", 5000));
        // saved, then shared through the service's "send" command
        await(() -> shadowOf(app).peekNextStartedService() != null);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void textTypedInTheImeOverlayReachesTheTv() throws Exception {
        openPairedRemote();
        // the TV shows its keyboard once connected: the overlay opens over the pad
        await(() -> activity.findViewById(R.id.ime_intercept) != null);
        berry_ImeInterceptView editor = activity.findViewById(R.id.ime_intercept);
        editor.onCreateInputConnection(new EditorInfo()).commitText("hi", 1);
        assertEquals("commit hi -> hi", tv.awaitLog("commit", 5000));
        assertEquals("hi", editor.getText().toString());
    }

    @Test
    public void theNotificationsCloseActionStopsTheService() throws Exception {
        service = Robolectric.buildService(TvRemoteService.class).create().startCommand(0, 1).get();
        Notification running = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.close_remote_control), running.actions[0].title.toString());
        running.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
