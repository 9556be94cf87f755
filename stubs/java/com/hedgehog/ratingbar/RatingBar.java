// Stand-in for hedgehog's RatingBar: the platform star rating bar with the library's setters.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(0.5f);
    }

    public void setStar(float stars) {
        setRating(stars);
    }

    public void setmClickable(boolean clickable) {
        setIsIndicator(!clickable);
    }
}
