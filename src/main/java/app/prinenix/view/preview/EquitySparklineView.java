/*
 * Draws a small line chart of a PNL series. The values are scaled so that their own range, plus
 * some padding, fills the view height. The first value sits at the left edge and the last at the
 * right. A translucent gradient fills the area under the line, and a dashed line marks the level
 * of the first value. setPoints stores the series and the line colour, and onDraw rebuilds both
 * paths from them on every draw. The fill gradient depends on both the colour and the height, so
 * it is rebuilt whenever either one changes.
 */
package app.prinenix.view.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * اسپارک‌لاین منحنی سرمایه (PNL).
 * مقیاس Y با دامنهٔ داده‌ها زوم می‌کند: نوسان کم = باریک، جهش = پهن.
 */
public class EquitySparklineView extends View {

    /**
     * linePaint strokes the curve and gets its colour in setPoints; areaPaint fills under the
     * curve using the shader from applyAreaGradient; basePaint draws the dashed reference line.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both paths are reused across draws and reset at the start of each onDraw instead of being
     * allocated per frame.
     */
    private final Path linePath = new Path();
    private final Path areaPath = new Path();
    /**
     * Kept by reference; while it is null or has fewer than two values, onDraw draws nothing.
     */
    private List<Double> points = null;
    /**
     * Defaults to the profit colour used in setPoints; applyAreaGradient reads it for the top
     * colour of the fill.
     */
    private int lineColor = 0xFF22D3A5;

    public EquitySparklineView(Context context) { super(context); init(); }
    public EquitySparklineView(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    public EquitySparklineView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(); }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2));
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        areaPaint.setStyle(Paint.Style.FILL);
        // خط پایه (خط‌چین) در ترازِ نخستین نقطه.
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeWidth(dp(1));
        basePaint.setColor(0x808290B4);
        // Dashes are 3dp on and 4dp off, converted to pixels at init.
        basePaint.setPathEffect(new android.graphics.DashPathEffect(new float[]{dp(3), dp(4)}, 0));
    }

    /**
     * Converts dp to pixels using the display density, e.g. 2dp at density 3 gives 6px.
     */
    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    /** منحنی PNL (می‌تواند منفی شود) و رنگ خط (سبز = سود، قرمز = زیان). */
    public void setPoints(List<Double> pnl, boolean profit) {
        this.points = pnl;
        lineColor = profit ? 0xFF22D3A5 : 0xFFFF5C77;
        linePaint.setColor(lineColor);
        // Before layout getHeight() is 0 and the gradient is skipped; onSizeChanged builds it once
        // the view has a height.
        applyAreaGradient(getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs over the full pixel height, so a new height needs a new shader.
        applyAreaGradient(h);
    }

    private void applyAreaGradient(int h) {
        if (h <= 0) return;
        // Keeps the RGB of the line colour and forces alpha 0x4D, e.g. 0xFF22D3A5 becomes
        // 0x4D22D3A5, which fades to fully transparent at the bottom edge.
        int alphaTop = (lineColor & 0x00FFFFFF) | 0x4D000000;
        areaPaint.setShader(new LinearGradient(0, 0, 0, h, alphaTop, 0x00000000,
                android.graphics.Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas cnv) {
        super.onDraw(cnv);
        final int w = getWidth();
        final int h = getHeight();
        // A line needs at least two points and a laid-out view.
        if (points == null || points.size() < 2 || w <= 0 || h <= 0) return;

        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : points) {
            if (v < min) min = v;
            if (v > max) max = v;
        }
        double span = max - min;
        // When the series is nearly flat (range under 0.01), scaling by that range would blow up
        // small differences, so one horizontal line is drawn at 55% of the height with the
        // baseline under it.
        if (span < 0.01) {
            float midY = h * 0.55f;
            cnv.drawLine(0, midY, w, midY, basePaint);
            cnv.drawLine(0, midY, w, midY, linePaint);
            return;
        }
        // حاشیهٔ بالا و پایین: ۱۵٪ دامنه، دست‌کم ۱٪ از قدر مطلق بیشینه.
        double pad = Math.max(span * 0.15, Math.max(Math.abs(max), 1) * 0.01);
        // Example: min -20 and max 80 give span 100 and pad max(15, 0.8) = 15, so the range
        // becomes -35..95. Only the magnitude of max feeds the 1% floor.
        min -= pad;
        max += pad;
        // The floor on the padded span keeps the divisions below finite.
        span = Math.max(max - min, 1e-4);

        // نگاشت نقاط بدون محدودسازی.
        int n = points.size();
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            // x runs from the right edge (i=0) to the left (i=n-1) while the value index runs
            // backwards, so points.get(k) lands at x = w*k/(n-1), which puts the series in order
            // from left to right. The paths therefore start at the right edge.
            xs[i] = w * (1f - (float) i / (n - 1));
            // اندیس معکوس: آخرین نقطه در سمت راست.
            double v = points.get(n - 1 - i);
            // t is 0 at the padded min and 1 at the padded max, and y flips it because canvas y
            // grows downward. In the example above, 80 gives t ≈ 0.885, about 11.5% below the top.
            double t = (v - min) / span;
            ys[i] = (float) (h - t * h);
        }

        linePath.reset();
        areaPath.reset();
        linePath.moveTo(xs[0], ys[0]);
        areaPath.moveTo(xs[0], ys[0]);
        for (int i = 1; i < n; i++) {
            linePath.lineTo(xs[i], ys[i]);
            areaPath.lineTo(xs[i], ys[i]);
        }
        // Closes the fill down to the bottom edge at the left end (xs[n-1] = 0) and back along the
        // bottom at the right end (xs[0] = w).
        areaPath.lineTo(xs[n - 1], h);
        areaPath.lineTo(xs[0], h);
        areaPath.close();

        // خط پایه در ترازِ نخستین نقطه.
        double zeroT = (points.get(0) - min) / span;
        float zeroY = (float) (h - zeroT * h);
        cnv.drawLine(0, zeroY, w, zeroY, basePaint);

        // The fill is drawn before the line so the stroke stays on top, and the baseline drawn
        // earlier sits under both.
        cnv.drawPath(areaPath, areaPaint);
        cnv.drawPath(linePath, linePaint);
    }
}
