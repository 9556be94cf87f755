// Stand-in for MPAndroidChart's Easing: the easing curves passed to the chart animations.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseOutQuad = t -> -t * (t - 2f);
    public static final EasingFunction EaseInOutQuad = t -> t < 0.5f ? 2f * t * t : -2f * t * t + 4f * t - 1f;
    public static final EasingFunction EaseOutQuart = t -> 1f - (1f - t) * (1f - t) * (1f - t) * (1f - t);
}
