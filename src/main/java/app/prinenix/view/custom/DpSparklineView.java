/*
 * Draws a plain polyline of a number series scaled to fill the view, stroked in a rising or a
 * falling color. Each setValues path copies the points into the shared values list, picks the
 * color and invalidates. onDraw then rescales that list on every frame, so callers may pass any
 * numeric range.
 */
package app.prinenix.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DpSparklineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<Double> values = new ArrayList<>();

    private int color = 0xFF00C853;

    public DpSparklineView(Context c) {
        super(c);
        init();
    }

    public DpSparklineView(Context c, AttributeSet a) {
        super(c, a);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1.6f));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    /**
     * @param points sparkline datapoints
     * @param isUp   trend direction (true = green, false = red)
     */
    public void setValues(List<Double> points, boolean isUp) {
        // Passing zero for entry and current makes the private overload skip its price check and
        // use isUp as given.
        setValues(points, 0, 0, isUp);
    }

    /**
     * Decides the color from the sparkline trend, falling back to entry and current price
     */
    public void setValues(List<Double> points, double entry, double current) {
        values.clear();
        if (points != null) values.addAll(points);

        boolean isUp;

        // Only the last point is compared with the first, so 5, 9, 4 counts as falling.
        if (values.size() >= 2) {
            // normal trend (works when sparkline exists)
            isUp = values.get(values.size() - 1) >= values.get(0);
        } else {
            // fallback if sparkline missing
            if (entry > 0 && current > 0) {
                isUp = current >= entry;
            } else {
                isUp = true;
            }
        }

        applyColor(isUp);
        invalidate();
    }

    private void setValues(List<Double> points, double entry, double current, boolean isUp) {
        // With both prices positive, the caller's isUp is ignored. The color is recomputed from
        // the series, or from current versus entry when there are fewer than two points.
        if (entry > 0 && current > 0) {
            setValues(points, entry, current);
            return;
        }

        values.clear();
        if (points != null) values.addAll(points);
        applyColor(isUp);
        invalidate();
    }

    private void applyColor(boolean isUp) {
        color = isUp ? 0xFF22D3A5 : 0xFFFF5F73;
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (values.size() < 2 || getWidth() < 4) return;

        double min = values.get(0);
        double max = values.get(0);
        for (double v : values) {
            if (v < min) min = v;
            if (v > max) max = v;
        }

        // A flat series would divide by zero below. Widening the span to one unit places every
        // point at max minus one, so the line runs along the bottom edge.
        if (max <= min) max = min + 1;

        float pad = dp(2f);
        float w = getWidth() - pad * 2f;
        float h = getHeight() - pad * 2f;

        path.reset();

        int n = values.size();
        for (int i = 0; i < n; i++) {
            // Points are spaced evenly by index, and y is inverted so the largest value sits at
            // the top. For example, values 10, 15, 20 land bottom-left, middle and top-right.
            float x = pad + w * ((float) i / (float) (n - 1));
            float y = pad + h * (float) ((max - values.get(i)) / (max - min));
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }

        canvas.drawPath(path, paint);
    }
}
