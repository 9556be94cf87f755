package app.prinenix.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the profile avatar: a track circle and a progress arc from the top, clockwise,
 * shaded from the start colour to the end colour.
 */
public class ArcProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int startColor = 0xFF8B5CF6, endColor = 0xFFFFD166;
    private float progress;
    private ValueAnimator anim;

    public ArcProgressView(Context c) {
        super(c);
        init();
    }

    public ArcProgressView(Context c, AttributeSet a) {
        super(c, a);
        init();
    }

    private void init() {
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFF1A2440);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColors(int track, int start, int end) {
        trackPaint.setColor(track);
        startColor = start;
        endColor = end;
        arcPaint.setShader(null);
        invalidate();
    }

    /** fraction 0..1 of the ring; animate eases from the current value. */
    public void setProgress(float fraction, boolean animate) {
        float to = Math.max(0f, Math.min(1f, fraction));
        if (anim != null) anim.cancel();
        if (!animate) {
            progress = to;
            invalidate();
            return;
        }
        anim = ValueAnimator.ofFloat(progress, to);
        anim.setDuration(700);
        anim.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = trackPaint.getStrokeWidth() / 2f;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        if (progress <= 0f) return;
        if (arcPaint.getShader() == null && getWidth() > 0) {
            arcPaint.setShader(new SweepGradient(oval.centerX(), oval.centerY(),
                    new int[]{startColor, endColor, startColor}, null));
        }
        canvas.save();
        canvas.rotate(-90, oval.centerX(), oval.centerY());
        canvas.drawArc(oval, 0, 360 * progress, false, arcPaint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        arcPaint.setShader(null);
    }
}
