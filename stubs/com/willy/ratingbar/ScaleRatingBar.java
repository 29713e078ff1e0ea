/* Stand-in for the SimpleRatingBar library (served only by JitPack): a row of star views; a tap sets the rating and tells the listener. */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * No scaling animation plays on a tap here, unlike the library's ScaleRatingBar.
 */
public class ScaleRatingBar extends BaseRatingBar {
    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
