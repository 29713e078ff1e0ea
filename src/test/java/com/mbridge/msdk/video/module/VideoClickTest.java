/*
 * Checks the click handler that MBridgeVideoView$12 hands to MBridgeVideoView$12$1, on two fresh
 * views. With a campaign in template mode 902, a click on a TextView records trigger source 1,
 * counts one template click and reports no event. With no template mode, a click on a plain View
 * records source 2, counts none and reports video_play_click once.
 */
package com.mbridge.msdk.video.module;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoClickTest {
    @Test
    public void clickRecordsItsSourceAndTemplate902SkipsThePlayClick() {
        MBridgeVideoView templated = new MBridgeVideoView();
        // Each view gets its own campaign, so the counters of one case cannot leak into the other.
        templated.b = new Campaign(new Campaign.TemplateMode(902));
        new MBridgeVideoView$12$1(new MBridgeVideoView$12(templated))
                .onClick(new TextView(RuntimeEnvironment.getApplication()));
        assertEquals(1, templated.b.getTriggerClickSource());
        assertEquals(1, templated.templateClicks);
        assertEquals(List.of(), templated.reportedEvents);

        MBridgeVideoView plain = new MBridgeVideoView();
        plain.b = new Campaign(null);
        new MBridgeVideoView$12$1(new MBridgeVideoView$12(plain))
                .onClick(new View(RuntimeEnvironment.getApplication()));
        assertEquals(2, plain.b.getTriggerClickSource());
        assertEquals(0, plain.templateClicks);
        assertEquals(List.of("video_play_click"), plain.reportedEvents);
    }
}
