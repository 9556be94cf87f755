// Stand-in for MPAndroidChart's LineDataSet: entries drawn as a line, optionally filled below.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private float lineWidth = 1f;
    private boolean drawFilled;
    private int fillColor = 0xFF8CEAFF;
    private int fillAlpha = 85;
    private Drawable fillDrawable;
    private boolean drawCircles = true;
    private float circleRadius = 4f;
    private Integer circleColor;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
        fillDrawable = null;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor == null ? getColor() : circleColor;
    }

    /**
     * This setter and the four below keep nothing; MPAndroidChart stores each setting for its line
     * renderer.
     */
    public void setDrawCircleHole(boolean enabled) {
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
    }

    public void setDrawHighlightIndicators(boolean enabled) {
    }

    public void setHighLightColor(int color) {
    }
}
