/*
 * Handles a click for the enclosing MBridgeVideoView: tags the source as 1 for a TextView or 2 for
 * any other view, then picks one of two actions by the reward template mode.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.a_2;

final class MBridgeVideoView$12$1 extends a_2 {
    final MBridgeVideoView$12 outer;

    MBridgeVideoView$12$1(MBridgeVideoView$12 parent) {
        super();
        this.outer = parent;
    }

    @Override
    protected final void onNoDoubleClick(View view) {
        if(view instanceof TextView) {
            this.outer.this$0.b.setTriggerClickSource(1);
        }
        else {
            this.outer.this$0.b.setTriggerClickSource(2);
        }

        // With no template mode, or f() other than 902, the "video_play_click" branch runs.
        if(this.outer.this$0.b.getRewardTemplateMode() != null && this.outer.this$0.b.getRewardTemplateMode().f() == 902) {
            MBridgeVideoView.access$22700(this.outer.this$0);
        }
        else {
            MBridgeVideoView.access$22600(this.outer.this$0, "video_play_click");
        }
    }
}
