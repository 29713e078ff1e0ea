// Stand-in for the MBridge (Mintegral) ad SDK, which no registry serves: the video ad view, with
// the campaign it shows (b) and its two click actions, which here only record that they ran.
package com.mbridge.msdk.video.module;

import java.util.ArrayList;
import java.util.List;

public class MBridgeVideoView {
    public Campaign b;
    /** Events reported by the "play" click (access$22600), in order. */
    public final List<String> reportedEvents = new ArrayList<>();
    /** How many times the template's own click (access$22700) ran. */
    public int templateClicks;

    static void access$22600(MBridgeVideoView view, String event) {
        view.reportedEvents.add(event);
    }

    static void access$22700(MBridgeVideoView view) {
        view.templateClicks++;
    }
}
