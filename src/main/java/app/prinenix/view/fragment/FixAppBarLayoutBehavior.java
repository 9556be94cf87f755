/*
 * Stops a fling (non-touch nested scroll) as soon as the app bar has hit its limit in the
 * direction of travel, extending the Material app bar behavior used inside a CoordinatorLayout.
 * Both nested-scroll callbacks first let the base behavior move the bar, then check the offset
 * that results.
 */
package app.prinenix.view.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, type);
        // For this callback the leftover vertical distance is what decides whether the fling
        // should keep running.
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // The full requested dy is checked here, after the base behavior has applied what it
        // could.
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        // Only fling-driven scrolls are stopped; touch drags pass through unchanged.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int currentOffset = getTopAndBottomOffset();
            // An offset of 0 means fully expanded and -getTotalScrollRange() means fully
            // collapsed. With a range of 200, an offset of -200 and dy of 15 (still collapsing),
            // the fling on target is stopped.
            if ((dy < 0 && currentOffset == 0) || (dy > 0 && currentOffset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
