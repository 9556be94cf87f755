package app.prinenix.helper;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/** Entrance and pulse animations for lottery tickets. */
public final class TicketAnimator {

    private TicketAnimator() {
    }

    /** Fades and slides the ticket in from below. */
    public static void applyRevealAnimation(View view) {
        view.setAlpha(0f);
        view.setTranslationY(40f);
        view.animate().alpha(1f).translationY(0f).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
    }

    /** The same pulse as prize images. */
    public static void applyPulseAnimation(View view) {
        PrizeImageAnimator.applyPulseAnimation(view);
    }
}
