// Stand-in for the MBridge (Mintegral) ad SDK, which no registry serves: the holder of the video
// view that the view's click handler (MBridgeVideoView$12$1) reaches through this$0.
package com.mbridge.msdk.video.module;

public class MBridgeVideoView$12 {
    final MBridgeVideoView this$0;

    public MBridgeVideoView$12(MBridgeVideoView view) {
        this.this$0 = view;
    }
}
