/*
 * Shows and hides pulsing skeleton placeholders. show stores its ObjectAnimator on the container
 * under a view tag, so repeated calls do not stack animations and hide can cancel it. hide cancels
 * that animator, clears the tag, resets alpha and sets the container to GONE.
 */
package app.prinenix.helper;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.prinenix.R;

/**
 * Shared show/hide for pulse skeleton placeholders (alpha pulse).
 */
public final class SkeletonUtil {

    private static final int TAG_ANIM = R.id.tag_skeleton_anim;

    private SkeletonUtil() {
    }

    public static void show(View container) {
        if (container == null) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        container.setAlpha(1f);
        // A repeat show while the pulse is running is a no-op; a stopped animator is replaced by a
        // new one.
        Object tag = container.getTag(TAG_ANIM);
        if (tag instanceof ObjectAnimator) {
            ObjectAnimator existing = (ObjectAnimator) tag;
            if (existing.isRunning()) {
                return;
            }
        }
        // The target is the bones view if the layout has one, else the first child, else the
        // container itself.
        View animTarget = container.findViewById(R.id.pulse_skeleton_bones);
        if (animTarget == null) {
            if (container instanceof ViewGroup && ((ViewGroup) container).getChildCount() > 0) {
                animTarget = ((ViewGroup) container).getChildAt(0);
            } else {
                animTarget = container;
            }
        }
        // Alpha goes from 1 to 0.4 over 750 ms and reverses forever, so one full pulse cycle takes
        // 1.5 s.
        ObjectAnimator pulse = ObjectAnimator.ofFloat(animTarget, View.ALPHA, 1f, 0.4f);
        pulse.setDuration(750);
        pulse.setRepeatCount(ObjectAnimator.INFINITE);
        pulse.setRepeatMode(ObjectAnimator.REVERSE);
        pulse.setInterpolator(new AccelerateDecelerateInterpolator());
        container.setTag(TAG_ANIM, pulse);
        pulse.start();
    }

    public static void hide(View container) {
        if (container == null) {
            return;
        }
        Object tag = container.getTag(TAG_ANIM);
        if (tag instanceof ObjectAnimator) {
            ((ObjectAnimator) tag).cancel();
            container.setTag(TAG_ANIM, null);
        }
        // Cancelling leaves the bones view at whatever alpha it had reached, so it is set back to
        // 1 before the container is hidden.
        View animTarget = container.findViewById(R.id.pulse_skeleton_bones);
        if (animTarget != null) {
            animTarget.setAlpha(1f);
        }
        container.setAlpha(1f);
        container.setVisibility(View.GONE);
    }
}
