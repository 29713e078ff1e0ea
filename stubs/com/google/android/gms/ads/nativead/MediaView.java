/* Stand-in for the Google Mobile Ads SDK (not served at the version the code calls): no ads; every load fails with no fill. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here, so nothing is shown; the SDK's MediaView renders the given video or image.
     */
    public void setMediaContent(MediaContent mediaContent) {
    }
}
