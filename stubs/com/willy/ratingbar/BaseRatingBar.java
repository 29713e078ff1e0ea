/* Stand-in for the SimpleRatingBar library (served only by JitPack): a row of star views; a tap sets the rating and tells the listener. */
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseRatingBar extends LinearLayout {
    private float rating;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setNumStars(5);
    }

    public void setNumStars(int numStars) {
        removeAllViews();
        for (int i = 1; i <= numStars; i++) {
            TextView star = new TextView(getContext());
            star.setText("\u2605");
            star.setTextSize(32);
            star.setGravity(Gravity.CENTER);
            final int value = i;
            star.setOnClickListener(v -> {
                // A tap always sets a whole number of stars; the library can also step the rating
                // by fractions such as halves.
                setRating(value);
                if (listener != null) {
                    listener.onRatingChange(this, rating, true);
                }
            });
            addView(star);
        }
        setRating(rating);
    }

    public float getRating() {
        return rating;
    }

    /** Colours the stars up to the rating; tells the listener only on a user's tap. */
    public void setRating(float rating) {
        this.rating = rating;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? Color.parseColor("#FFC107") : Color.parseColor("#BDBDBD"));
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }
}
