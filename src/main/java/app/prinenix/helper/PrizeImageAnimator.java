/*
 * Starts looping decorative animations on a prize image: either a shimmer that sweeps and fades an
 * overlay while the container pulses in scale, or a standalone pulse. Every animation repeats
 * without end, and no reference to it is kept.
 */
package app.prinenix.helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Prize image animations: shimmer and pulse effects.
 */
public class PrizeImageAnimator {

    /**
     * Apply shimmer effect to prize image container
     */
    public static void applyShimmerEffect(View prizeContainer, View shimmerOverlay) {
        // Shimmer animation
        ObjectAnimator shimmerAnimator = ObjectAnimator.ofFloat(shimmerOverlay, "translationX", 
                -prizeContainer.getWidth(), prizeContainer.getWidth());
        // The sweep range is fixed from the container width at call time; before layout the width
        // is 0 and the overlay does not move.
        shimmerAnimator.setDuration(2000);
        // The sweep keeps the default restart mode, so it jumps back to the left edge each cycle,
        // while alpha and scale reverse to swing back and forth.
        shimmerAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        shimmerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Alpha animation for shimmer
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(shimmerOverlay, "alpha", 0.3f, 0.7f);
        alphaAnimator.setDuration(2000);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);

        // Subtle scale pulse
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(prizeContainer, "scaleX", 1.0f, 1.05f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(prizeContainer, "scaleY", 1.0f, 1.05f);
        scaleX.setDuration(2000);
        scaleY.setDuration(2000);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);

        // Combine animations
        AnimatorSet animatorSet = new AnimatorSet();
        // All four animators last 2000 ms and start together, so the fade and the pulse stay in
        // step with the sweep.
        animatorSet.playTogether(shimmerAnimator, alphaAnimator, scaleX, scaleY);
        animatorSet.start();
    }

    /**
     * Apply pulse animation to prize image
     */
    public static void applyPulseAnimation(View prizeContainer) {
        // Grows to 110% around the view's centre, using 0.5 pivots relative to the view itself.
        ScaleAnimation pulse = new ScaleAnimation(
                1.0f, 1.1f, 1.0f, 1.1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        pulse.setDuration(1500);
        pulse.setRepeatMode(ScaleAnimation.REVERSE);
        pulse.setRepeatCount(ScaleAnimation.INFINITE);
        pulse.setInterpolator(new AccelerateDecelerateInterpolator());

        // This is a view animation, so it changes only how the view is drawn, not its layout
        // bounds or its touch area.
        prizeContainer.startAnimation(pulse);
    }
}
