// Stand-in for MPAndroidChart's PercentFormatter: shows a value with one decimal and " %".
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public PercentFormatter(PieChart chart) {
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
