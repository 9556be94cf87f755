// Stand-in for MPAndroidChart's CandleDataSet: entries drawn as candles, green up and red down.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/**
 * Unlike MPAndroidChart, shadow colour and width are fixed, and the paint styles, same-as-candle
 * shadows and hiding the candle bar are ignored.
 */
public class CandleDataSet extends DataSet<CandleEntry> {
    private int increasingColor = Color.rgb(38, 166, 154);
    private int decreasingColor = Color.rgb(239, 83, 80);
    private final int shadowColor = Color.DKGRAY;
    private final float shadowWidth = 1f;
    private Integer neutralColor;

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowWidth() {
        return shadowWidth;
    }

    public void setShadowColorSameAsCandle(boolean same) {
    }

    public void setShowCandleBar(boolean show) {
    }

    public void setNeutralColor(int color) {
        neutralColor = color;
    }

    /** The body colour of a candle: increasing, decreasing, or neutral when it opened where it closed. */
    public int bodyColor(CandleEntry e) {
        if (e.getClose() == e.getOpen() && neutralColor != null) return neutralColor;
        return e.getClose() >= e.getOpen() ? increasingColor : decreasingColor;
    }
}
