/*
 * Tests the infrared remotes through a shadow that stands in for ConsumerIrManager, reports a
 * configurable emitter and records each pattern and carrier frequency sent. Brand screens open as
 * tabs, a power press on a model tab sends that model's NEC frame, a missing emitter or an unknown
 * brand shows a toast, and back closes the screen only after queued work runs. The last test walks
 * from the hub to the Samsung remote, saves it and reopens it from the saved list, using helpers
 * and the store reset shared with other tests.
 */
package remotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static caltavo.universal.smart.tv.remote.control.Acts.StartAndHubTest.next;
import static caltavo.universal.smart.tv.remote.control.Acts.StartAndHubTest.settle;
import static caltavo.universal.smart.tv.remote.control.Acts.StartAndHubTest.start;
import static caltavo.universal.smart.tv.remote.control.Acts.StartAndHubTest.tapRow;

import android.content.Context;
import android.content.Intent;
import android.hardware.ConsumerIrManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import caltavo.universal.smart.tv.remote.control.Acts.Berry_IR_Main_Activity;
import caltavo.universal.smart.tv.remote.control.Acts.Berry_IR_Tabs_Activity;
import caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.Berry_AddRemoteActivity;
import caltavo.universal.smart.tv.remote.control.Berry_Add_Recent.Berry_AddToRecentActivity;
import caltavo.universal.smart.tv.remote.control.R;
import database.SavedRemotesTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IrRemotesTest.ShadowIr.class)
public class IrRemotesTest {
    /** Robolectric publishes no IR service: this manager reports an emitter (or not) and records what is sent. */
    @Implements(ConsumerIrManager.class)
    public static class ShadowIr {
        static boolean emitter;
        static final List<int[]> sent = new ArrayList<>();
        static int frequency;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected boolean hasIrEmitter() {
            return emitter;
        }

        @Implementation
        protected void transmit(int carrierFrequency, int[] pattern) {
            frequency = carrierFrequency;
            sent.add(pattern);
        }
    }

    @Before
    public void reset() {
        ShadowIr.emitter = true;
        ShadowIr.sent.clear();
    }

    private static Berry_IR_Tabs_Activity open(String brand) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Berry_IR_Tabs_Activity.class)
                .putExtra("brand_name", brand);
        Berry_IR_Tabs_Activity activity = Robolectric.buildActivity(Berry_IR_Tabs_Activity.class, intent).setup().get();
        // Runs the work posted to the main looper during setup, so the tabs and pages exist before
        // the test inspects them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void pressPower(Berry_IR_Tabs_Activity activity, Class<? extends Fragment> page) {
        // Clicks power in every attached fragment of the given class; when none is attached,
        // nothing is sent.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) f.requireView().findViewById(R.id.ir_power).performClick();
        }
    }

    @Test
    public void brandOpensItsRemotesAsTabsInOrder() {
        Berry_IR_Tabs_Activity activity = open("Akai");
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // The generic Akai remote comes first, then models 1 to 4 in order.
        assertEquals(List.of("AKAI-GENERIC", "AKAI-1", "AKAI-2", "AKAI-3", "AKAI-4"), titles);
        assertEquals("Akai", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void powerOnAModelTabTransmitsThatModelsFrame() {
        Berry_IR_Tabs_Activity activity = open("Akai");
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        pressPower(activity, Akai2Fragment.class);
        assertEquals(1, ShadowIr.sent.size());
        assertEquals(38000, ShadowIr.frequency);
        // Sent on a 38000 Hz carrier; the Akai-2 power key is address 0x02 with command 0x10.
        assertArrayEquals(NecEncoder.frame(0x02, 0x10), ShadowIr.sent.get(0));
    }

    @Test
    public void withoutAnEmitterTheMessageShowsAndNothingIsSent() {
        ShadowIr.emitter = false;
        Berry_IR_Tabs_Activity activity = open("Akai");
        pressPower(activity, AkaiGenericFragment.class);
        // Only the toast appears, and the shadow records no pattern.
        assertEquals(activity.getString(R.string.ir_no_emitter), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowIr.sent.isEmpty());
    }

    @Test
    public void necFrameHasLeaderThe32BitsLsbFirstAndEndMark() {
        // 67 entries: a 9000 mark and 4500 space, then 32 bits each as a 562 mark at 2+2i and a
        // space at 3+2i, then a final 562 mark at 66. The bytes are address, inverted address,
        // command and inverted command, each least significant bit first. So 0x04 gives 00100000
        // and its inverse 11011111, and 0x10 gives 00001000 and its inverse 11110111. A 1 bit's
        // space is 1687 and a 0 bit's is 562.
        int[] frame = NecEncoder.frame(0x04, 0x10);
        assertEquals(67, frame.length);
        assertEquals(9000, frame[0]);
        assertEquals(4500, frame[1]);
        assertEquals(562, frame[66]);
        String bits = "00100000" + "11011111" + "00001000" + "11110111";
        for (int i = 0; i < 32; i++) {
            assertEquals(562, frame[2 + 2 * i]);
            assertEquals(bits.charAt(i) == '1' ? 1687 : 562, frame[3 + 2 * i]);
        }
    }

    @Test
    public void unknownBrandToastsAndShowsNoTabs() {
        // An unknown brand gets only a toast: no tabs and no pager adapter.
        Berry_IR_Tabs_Activity activity = open("Roku");
        assertEquals("Roku Comming Soon", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tablayout)).getTabCount());
        assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
    }

    @Test
    public void backClosesAfterTheReviewFlow() {
        Berry_IR_Tabs_Activity activity = open("AOC");
        // Back does not finish the screen at once; it finishes only after the main looper runs the
        // posted review step.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hubSamsungOpensSamsungsRemoteWhichASavedRowReopens() throws Exception {
        Berry_AddRemoteActivity hub = start(Berry_AddRemoteActivity.class, null);
        hub.findViewById(R.id.btn_add_samsung).performClick();
        Berry_IR_Main_Activity remote = start(Berry_IR_Main_Activity.class, next(hub, Berry_IR_Main_Activity.class));
        assertEquals("Samsung", ((TextView) remote.findViewById(R.id.title)).getText().toString());
        for (int key : new int[] {R.id.ir_power, R.id.ir_vol_up, R.id.ir_7}) remote.findViewById(key).performClick();
        assertEquals(3, ShadowIr.sent.size());
        // Samsung frames use address 0x84; power, volume up and the digit 7 send commands 0x10,
        // 0x12 and 7, in the order pressed.
        assertArrayEquals(NecEncoder.frame(0x84, 0x10), ShadowIr.sent.get(0));
        assertArrayEquals(NecEncoder.frame(0x84, 0x12), ShadowIr.sent.get(1));
        assertArrayEquals(NecEncoder.frame(0x84, 7), ShadowIr.sent.get(2));

        settle();
        // After settling, it is the remote screen that starts the save screen.
        Berry_AddToRecentActivity save = start(Berry_AddToRecentActivity.class, next(remote, Berry_AddToRecentActivity.class));
        save.findViewById(R.id.save_tv).performClick();
        settle();
        // Row 0 of the hub's saved list is the Samsung row just saved, and tapping it must start
        // the Samsung remote again.
        tapRow(hub, R.id.remotes_recyclerView, 0);
        assertEquals("Samsung", next(hub, Berry_IR_Main_Activity.class).getStringExtra("brand_name"));
        // This class has no teardown for the store, so the singleton is cleared here to keep the
        // saved row out of later tests.
        SavedRemotesTest.resetStore();
    }
}
