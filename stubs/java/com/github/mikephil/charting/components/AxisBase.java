// Stand-in for MPAndroidChart's AxisBase: axis settings; labels go through the value formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Grid, axis line and granularity settings are ignored here, unlike MPAndroidChart.
 */
public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter formatter;
    protected boolean drawLabels = true;
    protected int labelCount = 4;

    public void setValueFormatter(ValueFormatter f) {
        formatter = f;
    }

    public String label(float value) {
        return formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setLabelCount(int count) {
        labelCount = Math.max(2, count);
    }

    /**
     * The force flag is ignored.
     */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }
}
