package app.prinenix.helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import app.prinenix.R;

/**
 * A tour spotlight overlay. Draws a translucent scrim across the view
 * with a rounded "hole" punched over a target's bounds (using
 * PorterDuff.CLEAR on an offscreen layer), a pulsing accent ring around
 * the hole, and exposes {@link #setTarget(View)} to re-position the
 * hole on every step.
 *
 * The hole is positioned from window coordinates of the target relative
 * to this view.
 */
public class SpotlightScrimView extends View {

    private final Paint   dimPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint   clearPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint   strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint   pulsePaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF   hole        = new RectF();
    private final RectF   pulseHole   = new RectF();

    private float corner;
    private float pulseT;
    private ValueAnimator pulseAnim;

    public SpotlightScrimView(Context c) { super(c); init(); }
    public SpotlightScrimView(Context c, AttributeSet a) { super(c, a); init(); }
    public SpotlightScrimView(Context c, AttributeSet a, int s) { super(c, a, s); init(); }

    private void init() {
        // CLEAR must act on an offscreen layer (see saveLayer in onDraw) so it erases only the
        // scrim drawn into that layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_scrim));
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dp(2));
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_brand));
        pulsePaint.setStyle(Paint.Style.STROKE);
        pulsePaint.setStrokeWidth(dp(2));
        pulsePaint.setColor(ContextCompat.getColor(getContext(), R.color.ds_brand));
    }

    /** Set or update the spotlit target; a missing or unmeasured target clears the hole. */
    public void setTarget(View target) {
        // Before layout the target measures 0×0, so call this again once it is laid out. The hole
        // is cleared here but the pulse is not stopped.
        if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
            hole.setEmpty();
            invalidate();
            return;
        }
        int[] tloc = new int[2];
        int[] sloc = new int[2];
        target.getLocationInWindow(tloc);
        getLocationInWindow(sloc);
        float pad = dp(8);
        // Converts the target's window position into this view's coordinates and pads each side by
        // 8dp. For example, a 200×50 target at (100,300) with this view at (0,80) and density 2
        // gives (84, 204, 316, 286). The position is read once, so a moved target needs another
        // call.
        hole.set(tloc[0] - sloc[0] - pad, tloc[1] - sloc[1] - pad,
                tloc[0] - sloc[0] + target.getWidth() + pad,
                tloc[1] - sloc[1] + target.getHeight() + pad);
        corner = dp(14);
        invalidate();
        // Pulse runs only when there is a visible hole.
        startPulse();
    }

    public void startPulse() {
        // Reuses a running animator so repeated setTarget calls do not stack animators.
        if (pulseAnim != null && pulseAnim.isRunning()) return;
        pulseAnim = ValueAnimator.ofFloat(0f, 1f);
        pulseAnim.setDuration(1100);
        pulseAnim.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE makes one 0→1→0 cycle last 2.2 s.
        pulseAnim.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnim.addUpdateListener(a -> {
            pulseT = (float) a.getAnimatedValue();
            invalidate();
        });
        pulseAnim.start();
    }

    public void stopPulse() {
        if (pulseAnim != null) {
            pulseAnim.cancel();
            pulseAnim = null;
        }
        pulseT = 0f;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite animator so it no longer invalidates a detached view.
        stopPulse();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Only the dim fill and the CLEAR go into the layer. Restoring composites the scrim with
        // its hole punched out.
        int saved = canvas.saveLayer(0, 0, w, h, null);
        // Paint the full scrim, then erase a rounded rect over the target.
        canvas.drawRect(0, 0, w, h, dimPaint);
        if (!hole.isEmpty()) {
            canvas.drawRoundRect(hole, corner, corner, clearPaint);
        }
        canvas.restoreToCount(saved);

        // Outline + soft outer pulse around the hole.
        if (hole.isEmpty()) return;
        // Drawn after the restore so the outline is not erased by the CLEAR.
        canvas.drawRoundRect(hole, corner, corner, strokePaint);
        // Pulse ring: scale outward by ≤ 6dp then back, fading alpha.
        float grow = dp(6) * pulseT;
        pulseHole.set(hole.left - grow, hole.top - grow, hole.right + grow, hole.bottom + grow);
        // At pulseT 0.5 the ring grows 3dp with alpha 45. At 1 it has grown 6dp and is invisible.
        pulsePaint.setAlpha(Math.round(90 * (1f - pulseT)));
        // Growing the corner radius by the same amount keeps the ring concentric with the hole.
        canvas.drawRoundRect(pulseHole, corner + grow, corner + grow, pulsePaint);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }
}
