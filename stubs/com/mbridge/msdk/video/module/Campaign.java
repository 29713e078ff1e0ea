// Stand-in for the MBridge (Mintegral) ad SDK, which no registry serves: an ad campaign with the
// click source it records and its reward template mode (f() is the template type, e.g. 902).
package com.mbridge.msdk.video.module;

public class Campaign {
    private int triggerClickSource;
    private final TemplateMode rewardTemplateMode;

    public Campaign(TemplateMode rewardTemplateMode) {
        this.rewardTemplateMode = rewardTemplateMode;
    }

    public void setTriggerClickSource(int source) {
        triggerClickSource = source;
    }

    public int getTriggerClickSource() {
        return triggerClickSource;
    }

    public TemplateMode getRewardTemplateMode() {
        return rewardTemplateMode;
    }

    public static class TemplateMode {
        private final int type;

        public TemplateMode(int type) {
            this.type = type;
        }

        public int f() {
            return type;
        }
    }
}
