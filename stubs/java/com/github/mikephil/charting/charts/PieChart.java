// Stand-in for MPAndroidChart's PieChart: draws the slices, the hole and the centre text; reports tapped slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws the slices clockwise from the top, then the hole and the centre text, and maps taps to
 * slices; unlike MPAndroidChart, no entry labels or transparent circle are drawn and percent
 * values are ignored.
 */
public class PieChart extends Chart<PieData> {
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    private Typeface centerTypeface;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTypeface(Typeface tf) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextTypeface(Typeface tf) {
        centerTypeface = tf;
    }

    private float total() {
        float sum = 0;
        for (int i = 0; i < data.getDataSet().getEntryCount(); i++) {
            sum += Math.abs(data.getDataSet().getEntryForIndex(i).getValue());
        }
        return sum;
    }

    private RectF circle() {
        float r = Math.min(getWidth() - offLeft - offRight, getHeight() - offTop - offBottom) / 2f - 8;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        return new RectF(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        RectF oval = circle();
        float total = total(), angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width() / 2f * holeRadius / 100f, paint);
        }
        if (centerText.length() > 0) {
            paint.setColor(centerTextColor);
            paint.setTypeface(centerTypeface);
            paint.setTextSize(centerTextSize * getResources().getDisplayMetrics().density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText.toString(), oval.centerX(), oval.centerY(), paint);
            paint.setTypeface(null);
        }
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        RectF oval = circle();
        float dx = x - oval.centerX(), dy = y - oval.centerY();
        if (Math.hypot(dx, dy) > oval.width() / 2f) return null;
        float a = (float) Math.toDegrees(Math.atan2(dy, dx)) + 90f;
        if (a < 0) a += 360f;
        PieDataSet set = data.getDataSet();
        float total = total(), start = 0;
        for (int i = 0; i < set.getEntryCount() && total > 0; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (a < start + sweep) {
                touchedEntry = set.getEntryForIndex(i);
                return new Highlight(i, touchedEntry.getY(), 0);
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected float[] pointOf(Entry e, Highlight h) {
        RectF oval = circle();
        return new float[]{oval.centerX(), oval.centerY()};
    }
}
