/*
 * A focusable microphone button that inflates the speech_orb layout into itself. It switches
 * between an idle state, which shows the mic icon, and a listening state, which shows the Lottie
 * animation at a raised elevation. startListening and stopListening set the listening flag that
 * gates setSoundLevel. setSoundLevel scales the orb between the focused zoom and the maximum zoom
 * according to a smoothed sound level. A focus change animates the orb's scale, and losing focus
 * brings the animation back into view.
 */
package caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import caltavo.universal.smart.tv.remote.control.R;

import com.airbnb.lottie.LottieAnimationView;

public class berry_SpeechOrbView extends FrameLayout {

    // Zoom applied when focused.
    private final float focusedZoom;

    // Maximum zoom constant value for sound input.
    private final float maxLevelZoom;

    /**
     * Both values are pixel sizes read from dimension resources, and setOrbElevation gives the
     * same value to the icon, the animation and the orb.
     */
    private final float activatedElevation;
    private final float normalElevation;

    /**
     * Smoothed sound level on the 0 to 100 scale used by setSoundLevel. stopListening does not
     * reset it, so a new listening session starts smoothing from the last value.
     */
    private int soundLevel = 0;
    private boolean listening = false;

    /** The circular button displayed on the remote. */
    private View orbView;

    /**
     * The animation view that is visible while listening and while the orb is not focused.
     */
    private LottieAnimationView animationView;

    /** The speech logo that is visible when not listening. */
    private ImageView speechIcon;

    public berry_SpeechOrbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public berry_SpeechOrbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.speech_orb, this, true);
        orbView = content.findViewById(R.id.speech_orb);
        animationView = content.findViewById(R.id.animation_view);
        speechIcon = content.findViewById(R.id.speech_icon);

        // Lets the view take focus.
        setFocusable(true);
        // Turning off child clipping lets the orb draw beyond this layout's bounds when focus or
        // the sound level scales it up.
        setClipChildren(false);

        Resources resources = context.getResources();
        focusedZoom = resources.getFraction(R.fraction.speech_orb_focused_zoom, 1, 1);
        maxLevelZoom = resources.getFraction(R.fraction.speech_orb_max_level_zoom, 1, 1);
        animationView.setVisibility(View.VISIBLE);
        animationView.playAnimation();

        activatedElevation = resources.getDimensionPixelSize(R.dimen.button_elevation_activated);
        normalElevation = resources.getDimensionPixelSize(R.dimen.button_elevation);
        // This cancels and hides the animation started just above, so a newly built orb starts
        // idle with the mic icon and normal elevation.
        stopListening();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setOrbElevation(float elevation) {
        speechIcon.setElevation(elevation);
        animationView.setElevation(elevation);
        animationView.playAnimation();
        orbView.setElevation(elevation);
    }

    public void startListening() {
        speechIcon.setVisibility(View.GONE);
        animationView.setVisibility(View.VISIBLE);
        animationView.playAnimation();
        orbView.setScaleX(1);
        orbView.setScaleY(1);
        setOrbElevation(activatedElevation);
        listening = true;
    }

    public void stopListening() {
        animationView.cancelAnimation();
        speechIcon.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.GONE);
        speechIcon.setImageResource(R.drawable.ic_mic);
        orbView.setScaleX(1);
        orbView.setScaleY(1);
        setOrbElevation(normalElevation);
        listening = false;
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Gaining focus scales the orb to focusedZoom over 200 ms, and losing it scales the orb
        // back to 1.
        float scale = gainFocus ? focusedZoom : 1;
        orbView.animate().scaleX(scale).scaleY(scale).setDuration(200).start();

        if (gainFocus) {
            // Shows the mic icon when focused.
            speechIcon.setImageResource(R.drawable.ic_mic);
        } else {
            // Animates the orb when it's not focused.
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();
        }
    }

    public void setOrbColor(int color) {
        // Takes the drawable from orbView
        if (orbView.getBackground() instanceof GradientDrawable) {
            GradientDrawable orbDrawable = (GradientDrawable) orbView.getBackground();
            orbDrawable.setColor(color);
        }
    }

    public void setSoundLevel(int level) {
        if (listening) {
            // Apply sound level graphics only while actively listening.
            if (level > soundLevel) {
                // A rising level moves halfway toward the new value, using integer division: 20
                // with input 60 gives 20 + 20 = 40. A falling or equal level decays by 20%
                // whatever the input, and the result is truncated back to int: 40 becomes 32, and
                // 4 becomes 3.
                soundLevel += (level - soundLevel) / 2;
            } else {
                soundLevel *= 0.8f;
            }
            // A level of 0 maps to focusedZoom and 100 maps to maxLevelZoom. With focusedZoom 1.1
            // and maxLevelZoom 1.5, a level of 40 gives 1.1 + 0.4 × 0.4 = 1.26.
            float scale = focusedZoom + (maxLevelZoom - focusedZoom) * soundLevel / 100.0f;
            orbView.setScaleX(scale);
            orbView.setScaleY(scale);
        }
    }
}
