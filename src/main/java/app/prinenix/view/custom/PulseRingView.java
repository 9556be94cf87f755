/*
 * Draws a circular countdown ring whose arc length follows the remaining share of a timer, with
 * arc colours and a pulsing halo that depend on the timer phase. Callers push state through
 * setTimer, which picks the colour pair, eases the displayed arc toward the new fraction and turns
 * the urgent halo on or off; onDraw only reads those fields. The three looping animators (breath,
 * spin, halo) and the one-shot progress animator just write fields and invalidate. All are
 * cancelled on detach, and the looping ones are restarted on attach. When the system animator
 * duration scale is zero, the looping animators are never started and progress jumps straight to
 * its target.
 */
package app.prinenix.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class PulseRingView extends View {

    /**
     * Phase codes for setTimer; any value other than the first two is coloured and treated as
     * calculating.
     */
    public static final int PHASE_ACCEPTING = 0;
    public static final int PHASE_LOCKED = 1;
    public static final int PHASE_CALCULATING = 2;

    private static final int COLOR_ACCEPTING = 0xFF22D3A5;
    private static final int COLOR_ACCEPTING_HI = 0xFF7CFFD4;
    private static final int COLOR_LOCKED = 0xFFFFB443;
    private static final int COLOR_LOCKED_HI = 0xFFFFD98A;
    private static final int COLOR_CALC = 0xFF8290B4;
    private static final int COLOR_CALC_HI = 0xFFB8C4E0;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final Matrix sweepMatrix = new Matrix();

    /**
     * progress is the latest target fraction from setTimer; displayProgress is the value actually
     * drawn, which trails it during the 420 ms ease.
     */
    private float progress = 1f;
    private float displayProgress = 1f;
    private int phase = PHASE_ACCEPTING;
    private boolean urgent = false;

    /**
     * Animated inputs to onDraw: haloScale and haloAlpha come from the halo animator, breath runs
     * between 0 and 1, and spin runs between 0 and 360 degrees; each stays 0 while its animator
     * has not run.
     */
    private float haloScale = 0f;
    private int haloAlpha = 0;
    private float breath = 0f;
    private float spin = 0f;
    private boolean reducedMotion = false;

    private ValueAnimator haloAnim;
    private ValueAnimator breathAnim;
    private ValueAnimator spinAnim;
    private ValueAnimator progressAnim;

    private int trackColor = 0xFF1A2440;
    private int arcColor = COLOR_ACCEPTING;
    private int arcHi = COLOR_ACCEPTING_HI;

    public PulseRingView(Context c) { super(c); init(); }
    public PulseRingView(Context c, AttributeSet a) { super(c, a); init(); }
    public PulseRingView(Context c, AttributeSet a, int d) { super(c, a, d); init(); }

    private void init() {
        // The padding leaves room for the halo circles, which are drawn outside the ring radius;
        // onDraw sizes the ring from the padded area.
        final int padPx = (int) Math.ceil(dp(14));
        setPadding(padPx, padPx, padPx, padPx);
        float stroke = dp(10);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(trackColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(stroke + dp(6));
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setStrokeWidth(dp(2));
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(dp(1.5f));
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(0x55FFFFFF);

        // Animations disabled in developer options: skip the idle animations
        try {
            // A scale of exactly 0 means animators are turned off system-wide; any failure while
            // reading the setting leaves reducedMotion false.
            float scale = Settings.Global.getFloat(getContext().getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
            reducedMotion = scale == 0f;
        } catch (Exception ignored) {}

        if (!reducedMotion) {
            startBreath();
            startSpin();
        }
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    public void setTrackColor(int color) {
        trackColor = color;
        trackPaint.setColor(color);
        invalidate();
    }

    /**
     * The fraction is secondsLeft over secondsTotal clamped to 0..1, e.g. 45 of 90 gives 0.5 and a
     * 180 degree arc; a total of 0 or less gives an empty ring. Urgency holds with 30 s or fewer
     * while accepting, 20 s or fewer while locked, and at any time while calculating.
     */
    public void setTimer(int phase, long secondsLeft, long secondsTotal) {
        this.phase = phase;
        float p = 0f;
        if (secondsTotal > 0) {
            p = Math.max(0f, Math.min(1f, secondsLeft / (float) secondsTotal));
        }
        if (phase == PHASE_ACCEPTING) {
            arcColor = COLOR_ACCEPTING;
            arcHi = COLOR_ACCEPTING_HI;
        } else if (phase == PHASE_LOCKED) {
            arcColor = COLOR_LOCKED;
            arcHi = COLOR_LOCKED_HI;
        } else {
            arcColor = COLOR_CALC;
            arcHi = COLOR_CALC_HI;
        }
        haloPaint.setColor(arcColor);
        animateProgressTo(p);
        setUrgent((phase == PHASE_ACCEPTING && secondsLeft <= 30)
                || (phase == PHASE_LOCKED && secondsLeft <= 20)
                || phase == PHASE_CALCULATING);
        invalidate();
    }

    private void animateProgressTo(float target) {
        // Changes under 0.0005 snap without animating, so repeated updates with the same value do
        // not restart the ease.
        if (Math.abs(target - progress) < 0.0005f) {
            progress = target;
            displayProgress = target;
            return;
        }
        progress = target;
        if (reducedMotion) {
            displayProgress = target;
            return;
        }
        // Cancelling the running ease and starting from displayProgress rather than progress keeps
        // the arc continuous when updates arrive mid-animation.
        if (progressAnim != null) progressAnim.cancel();
        progressAnim = ValueAnimator.ofFloat(displayProgress, target);
        progressAnim.setDuration(420);
        progressAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnim.addUpdateListener(va -> {
            displayProgress = (Float) va.getAnimatedValue();
            invalidate();
        });
        progressAnim.start();
    }

    private void setUrgent(boolean u) {
        // Only transitions start or stop the halo, so calling setTimer every second does not
        // restart its pulse.
        if (u == urgent) return;
        urgent = u;
        if (urgent && !reducedMotion) startHalo(); else stopHalo();
    }

    /**
     * Breath eases from 0 to 1 and back, 2.2 s each way; onDraw uses it to swell the radius by up
     * to 1.2% and to raise the track, tick and glow alpha.
     */
    private void startBreath() {
        stopBreath();
        breathAnim = ValueAnimator.ofFloat(0f, 1f);
        breathAnim.setDuration(2200);
        breathAnim.setRepeatCount(ValueAnimator.INFINITE);
        breathAnim.setRepeatMode(ValueAnimator.REVERSE);
        breathAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        breathAnim.addUpdateListener(va -> {
            breath = (Float) va.getAnimatedValue();
            invalidate();
        });
        breathAnim.start();
    }

    private void stopBreath() {
        if (breathAnim != null) { breathAnim.cancel(); breathAnim = null; }
    }

    /**
     * The spin animator makes one full turn every 9 s at constant speed; spin rotates only the
     * arc's gradient, not the arc itself.
     */
    private void startSpin() {
        stopSpin();
        spinAnim = ValueAnimator.ofFloat(0f, 360f);
        spinAnim.setDuration(9000);
        spinAnim.setRepeatCount(ValueAnimator.INFINITE);
        spinAnim.setInterpolator(new LinearInterpolator());
        spinAnim.addUpdateListener(va -> {
            spin = (Float) va.getAnimatedValue();
            invalidate();
        });
        spinAnim.start();
    }

    private void stopSpin() {
        if (spinAnim != null) { spinAnim.cancel(); spinAnim = null; }
    }

    private void startHalo() {
        stopHalo();
        haloAnim = ValueAnimator.ofFloat(0f, 1f);
        haloAnim.setDuration(900);
        haloAnim.setRepeatCount(ValueAnimator.INFINITE);
        haloAnim.addUpdateListener(va -> {
            // In each 900 ms cycle the halo grows from 0.96 to 1.06 of the radius while fading
            // from alpha 140 to 0; at t = 0.5 that is scale 1.01 and alpha 70.
            float t = (Float) va.getAnimatedValue();
            haloScale = 0.96f + 0.1f * t;
            haloAlpha = (int) (140 * (1f - t));
            invalidate();
        });
        haloAnim.start();
    }

    private void stopHalo() {
        if (haloAnim != null) { haloAnim.cancel(); haloAnim = null; }
        // Zeroing the alpha makes onDraw skip the halo, even though haloScale keeps its last
        // value.
        haloAlpha = 0;
        invalidate();
    }

    @Override protected void onDetachedFromWindow() {
        stopHalo();
        stopBreath();
        stopSpin();
        if (progressAnim != null) progressAnim.cancel();
        super.onDetachedFromWindow();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This restarts only the animators that detach cancelled and nulled. progressAnim is not
        // restarted, so an ease cut short by detach leaves displayProgress at its last value until
        // the next setTimer.
        if (!reducedMotion) {
            if (breathAnim == null) startBreath();
            if (spinAnim == null) startSpin();
            if (urgent && haloAnim == null) startHalo();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = dp(10);
        float halo = dp(4);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(w, h);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The radius fits the ring inside the smaller padded side, minus half the stroke and a 4
        // dp margin; for example, a 200 px side at density 1 gives 100 - 5 - 4 = 91 px before
        // breathing.
        float baseR = side / 2f - stroke / 2f - halo;
        float r = baseR * (1f + 0.012f * breath);
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        trackPaint.setAlpha(180 + (int) (40 * breath));
        canvas.drawCircle(cx, cy, r, trackPaint);
        tickPaint.setAlpha(40 + (int) (30 * breath));
        // Twelve ticks are placed every 30 degrees starting at -90, which is the top of the circle
        // because screen y grows downward.
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians(i * 30 - 90);
            float x0 = cx + (float) Math.cos(a) * (r - dp(2));
            float y0 = cy + (float) Math.sin(a) * (r - dp(2));
            float x1 = cx + (float) Math.cos(a) * (r + dp(2));
            float y1 = cy + (float) Math.sin(a) * (r + dp(2));
            canvas.drawLine(x0, y0, x1, y1, tickPaint);
        }
        float sweep = 360f * displayProgress;
        // Arcs under half a degree are skipped; the arc starts at the top and runs clockwise for
        // sweep degrees.
        if (sweep > 0.5f) {
            SweepGradient grad = new SweepGradient(cx, cy,
                    new int[]{arcHi, arcColor, Color.argb(40, Color.red(arcColor), Color.green(arcColor), Color.blue(arcColor)), arcHi},
                    new float[]{0f, 0.35f, 0.75f, 1f});
            // Rotating by spin - 90 puts the gradient's bright start at the top when spin is 0,
            // then turns it with the spin animator; the gradient is rebuilt each frame from the
            // current centre and colours.
            sweepMatrix.setRotate(spin - 90f, cx, cy);
            grad.setLocalMatrix(sweepMatrix);
            arcPaint.setShader(grad);
            glowPaint.setColor(arcColor);
            glowPaint.setAlpha(55 + (int) (35 * breath));
            // The wider translucent glow stroke is drawn first so the gradient arc sits on top of
            // it.
            canvas.drawArc(arcRect, -90f, sweep, false, glowPaint);
            canvas.drawArc(arcRect, -90f, sweep, false, arcPaint);
            arcPaint.setShader(null);
        }
        if (haloAlpha > 0) {
            haloPaint.setAlpha(haloAlpha);
            canvas.drawCircle(cx, cy, r * haloScale + dp(4), haloPaint);
            // The second, fainter ring sits slightly further out at half the alpha; the alpha is
            // restored to 255 afterwards.
            haloPaint.setAlpha(Math.max(0, haloAlpha / 2));
            canvas.drawCircle(cx, cy, r * (haloScale + 0.04f) + dp(6), haloPaint);
            haloPaint.setAlpha(255);
        }
    }
}
