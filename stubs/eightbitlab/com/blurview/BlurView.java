/* Stand-in for the BlurView library (served only by JitPack): no real blur; it covers what lies
 * behind it with a translucent veil of the window background, which hides the screen as the blur did;
 * like the library's FrameLayout, it lets taps through to what lies under it. */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(230, 255, 255, 255));
    }

    /**
     * The root is ignored, so nothing behind is captured; the library draws this root's content
     * blurred behind the view.
     */
    public BlurView setupWith(ViewGroup root) {
        return this;
    }

    public BlurView setFrameClearDrawable(Drawable frameClearDrawable) {
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        return this;
    }
}
