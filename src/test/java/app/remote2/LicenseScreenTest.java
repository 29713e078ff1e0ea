package app.remote2;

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

    @Test
    public void theLicencesRowOfAboutShowsTheLicenceText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TvRemoteService service = Robolectric.buildService(TvRemoteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TvRemoteService.class), service.onBind(null));
        berry_CoreRemoteActivity activity = Robolectric.buildActivity(berry_CoreRemoteActivity.class).setup().get();
        ListView about = activity.findViewById(R.id.about_list);
        for (int i = 0; i < about.getCount(); i++) {
            if ((Integer) about.getItemAtPosition(i) == R.string.open_source_licenses) {
                about.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        WebView license = activity.findViewById(R.id.license);
        assertNotNull(license);
        ShadowWebView web = shadowOf(license);
        for (int i = 0; i < 100 && web.getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Apache License, Version 2.0"));
    }
}
