// Stand-in for MPAndroidChart's CandleStickChart: draws each entry as a high-low line and an open-close body.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.DataSet;

/**
 * Draws each candle as a shadow line and a body; unlike MPAndroidChart, the body is always filled,
 * whatever paint style the data set was given.
 */
public class CandleStickChart extends BarLineChartBase<CandleData> {

    public CandleStickChart(Context context) {
        super(context);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xSpace() {
        return 0.5f;
    }

    @Override
    protected void drawSet(Canvas canvas, DataSet<?> ds) {
        CandleDataSet set = (CandleDataSet) ds;
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < set.getEntryCount(); i++) {
            CandleEntry e = set.getEntryForIndex(i);
            float x = px(e.getX());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getShadowWidth() * d);
            paint.setColor(set.getShadowColor());
            canvas.drawLine(x, py(e.getHigh()), x, py(e.getLow()), paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.bodyColor(e));
            float half = (px(1) - px(0)) * 0.4f;
            canvas.drawRect(x - half, py(Math.max(e.getOpen(), e.getClose())),
                    x + half, py(Math.min(e.getOpen(), e.getClose())) + 1, paint);
        }
    }
}
