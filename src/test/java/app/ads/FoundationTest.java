/*
 * Robolectric tests of the application's start-up services and of its ad wrappers when no ad can
 * load. They check that a language code saved through LocaleStore reads back both statically and
 * from the instance. They also check that the interstitial manager answers false to both init and
 * show, and that a failed native ad hides its container and runs the failure callback.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import caltavo.universal.smart.tv.remote.control.Acts.Berry_Application_class;
import host.HostActivity;
import locale.LocaleStore;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    @Test
    public void applicationStartsWithItsServices() {
        Berry_Application_class app = Berry_Application_class.getInstance();
        assertNotNull(app);
        LocaleStore.getInstance(app).setLanguageCode("de");
        assertEquals("de", LocaleStore.getString("lang", "en"));
        assertEquals("de", LocaleStore.getInstance(app).getLanguageCode());
    }

    @Test
    public void interstitialWithNoAdAnswersFalseAndInitReportsNoAd() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        InterstitialAdManager.getInstance().initialize(activity, results::add);
        // The init callback is posted to the main looper; idling the looper delivers the false.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(false), results);

        InterstitialAdManager.getInstance().showInterstitial(activity, results::add);
        // No idle is needed here: showInterstitial's false is already in the list when the call
        // returns.
        assertEquals(List.of(false, false), results);
    }

    @Test
    public void nativeAdFailureRunsTheFailureCallback() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        boolean[] failed = {false};
        new NativeAdLoader().loadNativeAd(activity, container, "unit", true, () -> { }, () -> failed[0] = true);
        assertEquals(View.VISIBLE, container.getVisibility());
        ShadowLooper.idleMainLooper();
        assertTrue(failed[0]);
        // The container starts visible and is hidden only once the failure has been delivered.
        assertEquals(View.GONE, container.getVisibility());
    }
}
