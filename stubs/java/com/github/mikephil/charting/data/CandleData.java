// Stand-in for MPAndroidChart's CandleData: the candle data sets of a CandleStickChart.
package com.github.mikephil.charting.data;

import java.util.List;

public class CandleData extends ChartData<CandleDataSet> {
    public CandleData(CandleDataSet... sets) {
        super(sets);
    }

    public CandleData(List<CandleDataSet> sets) {
        super(sets);
    }
}
