// Stand-in for MPAndroidChart's BarLineChartBase: x/y charts (line, bar, candle) with axes and their labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final YAxis left = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis right = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean drawBorders;
    protected float xMin, xMax, yMin, yMax;
    protected float pl, pt, pr, pb;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return left;
    }

    public YAxis getAxisRight() {
        return right;
    }

    public YAxis getAxis(YAxis.AxisDependency side) {
        return side == YAxis.AxisDependency.LEFT ? left : right;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setScaleMinima(float scaleX, float scaleY) {
    }

    public void fitScreen() {
        invalidate();
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Extra room on each side of the x range (half a bar for bar charts). */
    protected float xSpace() {
        return 0f;
    }

    protected float px(float x) {
        return xMax == xMin ? (pl + pr) / 2f : pl + (x - xMin) / (xMax - xMin) * (pr - pl);
    }

    protected float py(float y) {
        return yMax == yMin ? (pt + pb) / 2f : pb - (y - yMin) / (yMax - yMin) * (pb - pt);
    }

    private void computeBounds() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Object o : data.set(i).getValues()) {
                Entry e = (Entry) o;
                float lo = e instanceof CandleEntry ? ((CandleEntry) e).getLow() : e.getY();
                float hi = e instanceof CandleEntry ? ((CandleEntry) e).getHigh() : e.getY();
                if (e instanceof BarEntry) {
                    lo = Math.min(lo, 0f);
                    hi = Math.max(hi, 0f);
                }
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, lo);
                yMax = Math.max(yMax, hi);
            }
        }
        xMin -= xSpace();
        xMax += xSpace();
        float d = getResources().getDisplayMetrics().density;
        float label = 40 * d;
        pl = getPaddingLeft() + offLeft * d + (left.isEnabled() && left.isDrawLabelsEnabled() ? label : 8 * d);
        pr = getWidth() - getPaddingRight() - offRight * d - (right.isEnabled() && right.isDrawLabelsEnabled() ? label : 8 * d);
        pt = getPaddingTop() + offTop * d + 8 * d;
        pb = getHeight() - getPaddingBottom() - offBottom * d - (getXAxis().isEnabled() ? 16 * d : 8 * d);
    }

    @Override
    protected void drawData(Canvas canvas) {
        computeBounds();
        drawAxes(canvas);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawSet(canvas, data.set(i));
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1f);
            canvas.drawRect(pl, pt, pr, pb, paint);
        }
    }

    protected abstract void drawSet(Canvas canvas, DataSet<?> set);

    private void drawAxes(Canvas canvas) {
        float d = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        XAxis x = getXAxis();
        if (x.isEnabled() && x.isDrawLabelsEnabled()) {
            axisPaint(x.getTextColor(), x.getTextSize(), Paint.Align.CENTER);
            int n = x.getLabelCount();
            for (int i = 0; i < n; i++) {
                float v = Math.round(xMin + xSpace() + (xMax - xMin - 2 * xSpace()) * i / (n - 1));
                canvas.drawText(x.label(v), Math.max(pl, Math.min(pr, px(v))), pb + 12 * d, paint);
            }
        }
        for (YAxis y : new YAxis[]{left, right}) {
            if (!y.isEnabled() || !y.isDrawLabelsEnabled()) continue;
            boolean isLeft = y == left;
            axisPaint(y.getTextColor(), y.getTextSize(), isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            int n = y.getLabelCount();
            for (int i = 0; i < n; i++) {
                float v = yMin + (yMax - yMin) * i / (n - 1);
                canvas.drawText(y.label(v), isLeft ? pl - 4 * d : pr + 4 * d, py(v), paint);
            }
        }
    }

    private void axisPaint(int color, float size, Paint.Align align) {
        paint.setColor(color);
        paint.setTextSize(size * getResources().getDisplayMetrics().density);
        paint.setTextAlign(align);
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        computeBounds();
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet<?> set = data.set(i);
            if (!set.isHighlightEnabled()) continue;
            for (Object o : set.getValues()) {
                Entry e = (Entry) o;
                float dist = Math.abs(px(e.getX()) - x);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = new Highlight(e.getX(), e.getY(), i);
                    touchedEntry = e;
                }
            }
        }
        return best;
    }

    @Override
    protected float[] pointOf(Entry e, Highlight h) {
        return new float[]{px(e.getX()), py(e.getY())};
    }
}
