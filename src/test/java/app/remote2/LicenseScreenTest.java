/*
 * Checks the About list in the core remote's drawer. The licences row loads the licence text into
 * a WebView, and the terms and privacy rows start view intents for locale-tagged pages. Each test
 * first registers a real TvRemoteService binder with Robolectric's binding table, then clicks rows
 * by their string resource.
 */
package app.remote2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.TvRemoteService;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.berry_CoreRemoteActivity;
import caltavo.universal.smart.tv.remote.control.R;

@RunWith(RobolectricTestRunner.class)
public class LicenseScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the core remote, whose drawer shows About. */
    private berry_CoreRemoteActivity openCoreRemote() {
        // The service is created and its binder registered before the activity exists, so the
        // bindService call the activity makes during setup connects to this instance.
        TvRemoteService service = Robolectric.buildService(TvRemoteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TvRemoteService.class), service.onBind(null));
        return Robolectric.buildActivity(berry_CoreRemoteActivity.class).setup().get();
    }

    /** Taps the About list's row of the given text (also for the TV list's test). */
    public static void tapAboutRow(berry_CoreRemoteActivity activity, int row) {
        // The adapter's items are string resource ids held as Integer. Each item equal to row is
        // clicked with a null view; if none matches, nothing happens and the caller's later
        // assertions fail instead.
        ListView about = activity.findViewById(R.id.about_list);
        for (int i = 0; i < about.getCount(); i++) {
            if ((Integer) about.getItemAtPosition(i) == row) {
                about.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void theLicencesRowOfAboutShowsTheLicenceText() throws Exception {
        berry_CoreRemoteActivity activity = openCoreRemote();
        tapAboutRow(activity, R.string.open_source_licenses);
        // The click's work is posted, so the main looper is idled before the WebView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView license = activity.findViewById(R.id.license);
        assertNotNull(license);
        ShadowWebView web = shadowOf(license);
        // The licence data arrives asynchronously, so the loop sleeps 20 ms and idles up to 100
        // times, about two seconds. If the data never comes, the last-load record stays null and
        // the assertion below throws NullPointerException.
        for (int i = 0; i < 100 && web.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Apache License, Version 2.0"));
    }

    @Test
    public void theTermsAndPrivacyRowsOpenTheirPagesInTheLocale() {
        berry_CoreRemoteActivity activity = openCoreRemote();
        tapAboutRow(activity, R.string.terms_of_service);
        // The started-activity queue is read once per tap, so each row must start exactly one
        // activity; the page name and the en-US locale tag appear in the intent's data.
        assertEquals("https://privacy.example/terms_of_service.html?hl=en-US", shadowOf(app).getNextStartedActivity().getDataString());
        tapAboutRow(activity, R.string.privacy_policy);
        assertEquals("https://privacy.example/privacy_policy.html?hl=en-US", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
