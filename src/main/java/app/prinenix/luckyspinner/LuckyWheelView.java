/*
 * Paints equal slices from one shared angle, rotation, and spins the wheel by animating that
 * angle. setData and the appearance setters change the list or a Paint, then invalidate so the
 * next onDraw repaints. startLuckyWheelWithTargetIndex works out an end angle from the item count,
 * and each animator frame stores the new angle and invalidates. A new spin or detaching from the
 * window cancels the running one, and a cancelled run never calls the listener.
 */
package app.prinenix.luckyspinner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.prinenix.luckyspinner.model.LuckyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A prize wheel: one slice per LuckyItem (its colour, icon and top text), clockwise from the top,
 * under a cursor at the top. startLuckyWheelWithTargetIndex spins several turns and stops with
 * that slice (0-based) under the cursor, then calls the listener with the index.
 */
public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final List<LuckyItem> items = new ArrayList<>();
    private Drawable centerImage, cursorImage;
    private LuckyRoundItemSelectedListener listener;
    private boolean touchEnabled = true;
    /**
     * Clockwise turn of the wheel in degrees. Only spin frames change it, and it is never reset,
     * so a later spin starts where the last one stopped.
     */
    private float rotation;
    private ValueAnimator spin;

    public LuckyWheelView(Context context) {
        super(context);
        init();
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Sizes are given in dp and multiplied by density, e.g. a 6 dp border is 12 px at density
        // 2. backPaint starts with alpha 0, so the back circle shows nothing until a background
        // colour is set.
        float d = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6 * d);
        borderPaint.setColor(0xFFFFD166);
        textPaint.setColor(0xFF193152);
        textPaint.setTextSize(12 * d);
        textPaint.setTextAlign(Paint.Align.CENTER);
        backPaint.setColor(0x00000000);
    }

    public void setData(List<LuckyItem> data) {
        items.clear();
        if (data != null) items.addAll(data);
        invalidate();
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setLuckyWheelCursorImage(int drawableRes) {
        cursorImage = getResources().getDrawable(drawableRes);
        invalidate();
    }

    public void setLuckyWheelCenterImage(Drawable drawable) {
        centerImage = drawable;
        invalidate();
    }

    public void setLuckyWheelTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setLuckyWheelBackgrouldColor(int color) {
        backPaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void startLuckyWheelWithTargetIndex(final int index) {
        if (items.isEmpty()) return;
        // On a started run, cancel makes Android call onAnimationCancel and then onAnimationEnd.
        // That run's own flag stops its end callback from reporting an index.
        if (spin != null) spin.cancel();
        float sweep = 360f / items.size();
        // Rounds down to whole turns, e.g. 2025 becomes 1800.
        float base = rotation - (rotation % 360f);
        // Slice index's centre is drawn at -90 + (index + 0.5) * sweep, so adding 360 - (index +
        // 0.5) * sweep brings it to the top after five more turns. With 4 items, index 1 and
        // rotation 100: base is 0, target is 2025, and 45 + 225 = 270, the same as -90.
        float target = base + 360f * 5 + (360f - (index + 0.5f) * sweep);
        spin = ValueAnimator.ofFloat(rotation, target);
        spin.setDuration(4000);
        spin.setInterpolator(new DecelerateInterpolator(2f));
        spin.addUpdateListener(a -> {
            rotation = (float) a.getAnimatedValue();
            invalidate();
        });
        spin.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // listener is read when the run ends, so whichever listener is set at that moment
                // is the one called.
                if (!cancelled && listener != null) listener.LuckyRoundItemSelected(index);
            }
        });
        spin.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false while touch is disabled, so the view does not consume the touch.
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // A 300 px square at density 2 gives stroke 12, pad 12 + 18 = 30 and r = 120.
        float pad = borderPaint.getStrokeWidth() + size * 0.06f;
        float r = size / 2f - pad;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r + borderPaint.getStrokeWidth(), backPaint);

        if (!items.isEmpty()) {
            float sweep = 360f / items.size();
            canvas.save();
            canvas.rotate(rotation, cx, cy);
            for (int i = 0; i < items.size(); i++) {
                LuckyItem item = items.get(i);
                float start = -90f + i * sweep;
                slicePaint.setColor(item.color);
                canvas.drawArc(oval, start, sweep, true, slicePaint);
                canvas.save();
                // Turning by the slice's middle angle plus 90 points that middle straight up. Text
                // at 0.78 r and the icon at 0.52 r then sit on the vertical line through cx.
                canvas.rotate(start + sweep / 2f + 90f, cx, cy);
                if (item.topText != null) {
                    canvas.drawText(item.topText, cx, cy - r * 0.78f, textPaint);
                }
                if (item.icon != 0) {
                    Drawable icon = getResources().getDrawable(item.icon);
                    int half = (int) (r * 0.11f);
                    int iy = (int) (cy - r * 0.52f);
                    icon.setBounds((int) cx - half, iy - half, (int) cx + half, iy + half);
                    icon.draw(canvas);
                }
                canvas.restore();
            }
            canvas.restore();
        }
        canvas.drawCircle(cx, cy, r, borderPaint);

        // Drawn after the rotation is restored, so the centre image does not turn with the wheel.
        if (centerImage != null) {
            int half = (int) (r * 0.22f);
            centerImage.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            centerImage.draw(canvas);
        }
        if (cursorImage != null) {
            // The cursor is not rotated and is centred on the border's outer edge at cy - r -
            // stroke, marking the top that spins aim for.
            int half = (int) (size * 0.07f);
            int top = (int) (cy - r - borderPaint.getStrokeWidth() - half);
            cursorImage.setBounds((int) cx - half, top, (int) cx + half, top + 2 * half);
            cursorImage.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops frame updates on a detached view, and the cancel flag keeps the listener from
        // firing.
        if (spin != null) spin.cancel();
        super.onDetachedFromWindow();
    }
}
