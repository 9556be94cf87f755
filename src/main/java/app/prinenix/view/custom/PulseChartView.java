/*
 * Animates a price line chart with a fading gradient under the line, an optional dashed open-price
 * baseline and a pulsing dot on the latest point. targetPrices holds the requested series and
 * drawPrices the frame being shown. setPrices and addPrice keep only the newest 180 values and
 * pass them to animateTo, whose animator rewrites drawPrices on every tick. A second, endless
 * animator drives the dot's glow; it is restarted on attach and cancelled on detach.
 */
package app.prinenix.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class PulseChartView extends View {

    private static final int DOWN = 0xFFFF5F73;

    private static final double VERTICAL_PAD_RATIO = 0.08;
    private static final long ANIM_MS = 300;
    private static final int UP = 0xFF22D3A5;
    private static final int FLATC = 0xFF8290B4;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headGlow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final Path fillPath = new Path();
    private final List<Double> targetPrices = new ArrayList<>();
    private final List<Double> drawPrices = new ArrayList<>();
    private int baselineColor = FLATC;
    private float headPulse = 0f;
    private Double openPrice = null;
    private ValueAnimator morph;
    private ValueAnimator pulse;

    public PulseChartView(Context c) {
        super(c);
        init();
    }

    public PulseChartView(Context c, AttributeSet a) {
        super(c, a);
        init();
    }

    public PulseChartView(Context c, AttributeSet a, int s) {
        super(c, a, s);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2.4f));
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeWidth(dp(1f));
        basePaint.setPathEffect(new DashPathEffect(new float[]{dp(4), dp(4)}, 0));
        basePaint.setColor(baselineColor);
        basePaint.setAlpha(150);
        headPaint.setStyle(Paint.Style.FILL);
        headGlow.setStyle(Paint.Style.FILL);
        // Runs 0 to 1 and back without end, each leg taking 1100 ms. onDraw uses the value to
        // widen the head glow from 7 dp to 11 dp.
        pulse = ValueAnimator.ofFloat(0f, 1f);
        pulse.setDuration(1100);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.addUpdateListener(a -> {
            headPulse = (float) a.getAnimatedValue();
            invalidate();
        });
        pulse.start();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    public void setBaselineColor(int color) {
        this.baselineColor = color;
        basePaint.setColor(color);
        // setColor also replaces the alpha, so the fixed baseline alpha has to be applied again
        // after it.
        basePaint.setAlpha(150);
        invalidate();
    }

    public void setOpenPrice(Double openedAt) {
        this.openPrice = openedAt;
        invalidate();
    }

    public void setPrices(List<Double> input) {
        List<Double> v = new ArrayList<>();
        if (input != null) v.addAll(input);
        while (v.size() > 180) v.remove(0);
        animateTo(v);
    }

    public void addPrice(double p) {
        // Builds on targetPrices rather than the frame on screen, so a point added mid-morph
        // extends the final series, not a half-interpolated one.
        List<Double> v = new ArrayList<>(targetPrices);
        v.add(p);
        while (v.size() > 180) v.remove(0);
        animateTo(v);
    }

    private void animateTo(List<Double> target) {
        // Cancelling leaves drawPrices at its last interpolated frame, which becomes the new
        // start, so a rapid update continues from what is visible.
        if (morph != null) morph.cancel();
        List<Double> from = new ArrayList<>(
                drawPrices.size() >= 2 ? drawPrices :
                        targetPrices.size() >= 2 ? targetPrices :
                                target);
        targetPrices.clear();
        targetPrices.addAll(target);
        // With fewer than two points on either side there is nothing to blend, so the new series
        // is shown at once.
        if (from.size() < 2 || target.size() < 2) {
            drawPrices.clear();
            drawPrices.addAll(target);
            invalidate();
            return;
        }
        morph = ValueAnimator.ofFloat(0f, 1f);
        morph.setDuration(ANIM_MS);
        morph.setInterpolator(new DecelerateInterpolator());
        morph.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            drawPrices.clear();
            int n = target.size();
            for (int i = 0; i < n; i++) {
                double to = target.get(i);
                // Points are matched by index, and extra target points start at the last old
                // value. Adding a fourth point to three makes it grow out of the old third value.
                // Once trimming at 180 shifts the series, each index moves from the value
                // previously at that position.
                double fv = i < from.size() ? from.get(i) : from.get(from.size() - 1);
                drawPrices.add(fv + (to - fv) * t);
            }
            invalidate();
        });
        morph.start();
    }

    public boolean isEmpty() {
        // Uses the same two-point threshold as onDraw, so true means nothing is drawn.
        return drawPrices.size() < 2 && targetPrices.size() < 2;
    }

    public Double lastPrice() {
        // Prefers the target series, so the final value is reported even while a morph is running.
        if (!targetPrices.isEmpty())
            return targetPrices.get(targetPrices.size() - 1);
        if (!drawPrices.isEmpty())
            return drawPrices.get(drawPrices.size() - 1);
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pulse != null && !pulse.isStarted()) pulse.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (morph != null) morph.cancel();
        if (pulse != null) pulse.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Falls back to targetPrices when drawPrices has fewer than two points, as before the
        // first tick of a morph.
        List<Double> values = drawPrices.size() >= 2 ?
                drawPrices : targetPrices;
        int nVals = values.size();
        if (nVals < 2) return;
        float w = getWidth();
        float h = getHeight();
        float padX = dp(12);
        float padY = dp(10);
        float innerW = w - padX * 2f;
        float innerH = h - padY * 2f;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < nVals; i++) {
            double p = values.get(i);
            min = Math.min(min, p);
            max = Math.max(max, p);
        }
        double range = max - min;
        // A near-flat series is widened around its midpoint to at least 0.08% of the open price,
        // or of max with a floor of 1.0, so small noise is not stretched to full height. With open
        // 50000 and prices 50000 to 50010, the range becomes 49985 to 50025.
        double minMove;
        if (openPrice != null && openPrice > 0) {
            minMove = openPrice * 0.0008;
        } else {
            minMove = Math.max(1.0, max * 0.0008);
        }
        if (range < minMove) {
            double mid = (min + max) / 2.0;
            min = mid - minMove / 2.0;
            max = mid + minMove / 2.0;
            range = minMove;
        }
        // The open price joins the range only when it lies within 15% of the range beyond either
        // end. Farther out, the range grows by just that 15% and the baseline falls outside the
        // plotted band. For min 100 and max 110, an open of 105 changes nothing, while 120 sets
        // max to 111.5.
        if (openPrice != null) {
            double openPad = range * 0.15;
            double minOpen = min - openPad;
            double maxOpen = max + openPad;
            if (openPrice < minOpen) {
                min = minOpen;
            } else if (openPrice > maxOpen) {
                max = maxOpen;
            } else {
                min = Math.min(min, openPrice);
                max = Math.max(max, openPrice);
            }
            range = max - min;
        }
        double padV = range * VERTICAL_PAD_RATIO;
        if (padV <= 0) padV = Math.max(0.5, Math.abs(max) * 0.00005);
        double lo = min - padV;
        double hi = max + padV;
        double span = hi - lo;
        if (span <= 0) return;
        double last = values.get(nVals - 1);
        int trendColor;
        // Without an open price the chart uses the neutral color whatever the direction.
        if (openPrice != null) {
            if (last > openPrice) trendColor = UP;
            else if (last < openPrice) trendColor = DOWN;
            else trendColor = FLATC;
        } else {
            trendColor = FLATC;
        }
        linePaint.setColor(trendColor);
        headPaint.setColor(trendColor);
        // Keeps the trend color's RGB and replaces its alpha with a fixed translucent value.
        headGlow.setColor((trendColor & 0x00FFFFFF) | 0x55000000);
        linePath.reset();
        fillPath.reset();
        // x and y keep the last point after the loop, and that is where the head dot is drawn.
        float x = padX;
        float y = padY;
        float firstX = 0f;
        for (int i = 0; i < nVals; i++) {
            x = padX + innerW * ((float) i / (nVals - 1));
            y = yFor(values.get(i), padY, innerH, lo, span);
            if (i == 0) {
                linePath.moveTo(x, y);
                fillPath.moveTo(x, y);
                firstX = x;
            } else {
                linePath.lineTo(x, y);
                fillPath.lineTo(x, y);
            }
        }
        // Closes the fill down to the view's bottom edge, past the vertical padding.
        fillPath.lineTo(x, h);
        fillPath.lineTo(firstX, h);
        fillPath.close();
        // The gradient spans the full view height, fading from the translucent trend color at the
        // top to nearly transparent at the bottom.
        fillPaint.setShader(new LinearGradient(
                0, 0, 0, h,
                (trendColor & 0x00FFFFFF) | 0x55000000,
                (trendColor & 0x00FFFFFF) | 0x05000000,
                Shader.TileMode.CLAMP));
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(linePath, linePaint);
        if (openPrice != null) {
            float by = yFor(openPrice, padY, innerH, lo, span);
            Path b = new Path();
            b.moveTo(padX, by);
            b.lineTo(w - padX, by);
            canvas.drawPath(b, basePaint);
        }
        canvas.drawCircle(x, y, dp(7f) + dp(4f) * headPulse, headGlow);
        canvas.drawCircle(x, y, dp(4f), headPaint);
    }

    private static float yFor(double v, float padY, float innerH, double lo, double span) {
        // Maps lo to the bottom of the inner area and lo plus span to its top. With padY 10,
        // innerH 100, lo 0 and span 50, a value of 25 lands at y 60.
        return padY + (float) (innerH - (v - lo) / span * innerH);
    }
}
