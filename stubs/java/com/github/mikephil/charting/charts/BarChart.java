// Stand-in for MPAndroidChart's BarChart: draws each entry as a bar from zero.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitBars(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    @Override
    protected float xSpace() {
        return data.getBarWidth() / 2f;
    }

    @Override
    protected void drawSet(Canvas canvas, DataSet<?> set) {
        float half = data.getBarWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = (Entry) set.getEntryForIndex(i);
            paint.setColor(set.getColor(i));
            canvas.drawRect(px(e.getX() - half), Math.min(py(e.getY()), py(0)),
                    px(e.getX() + half), Math.max(py(e.getY()), py(0)), paint);
        }
    }
}
