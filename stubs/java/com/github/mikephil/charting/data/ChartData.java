// Stand-in for MPAndroidChart's ChartData: the data sets a chart shows.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the data sets and passes value settings to each; unlike MPAndroidChart, it computes no
 * minimum or maximum values.
 */
public abstract class ChartData<S> {
    protected final List<S> dataSets;

    @SafeVarargs
    public ChartData(S... sets) {
        dataSets = new ArrayList<>(Arrays.asList(sets));
    }

    public ChartData(List<S> sets) {
        dataSets = sets == null ? new ArrayList<>() : sets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The data set at index as the stand-in's common base class. */
    public DataSet<?> set(int index) {
        return (DataSet<?>) dataSets.get(index);
    }

    public void setValueFormatter(ValueFormatter f) {
        for (int i = 0; i < dataSets.size(); i++) set(i).setValueFormatter(f);
    }

    public void setValueTextColor(int color) {
        for (int i = 0; i < dataSets.size(); i++) set(i).setValueTextColor(color);
    }

    public void setValueTextSize(float size) {
        for (int i = 0; i < dataSets.size(); i++) set(i).setValueTextSize(size);
    }

    public void setValueTypeface(Typeface tf) {
        for (int i = 0; i < dataSets.size(); i++) set(i).setValueTypeface(tf);
    }

    public void setDrawValues(boolean enabled) {
        for (int i = 0; i < dataSets.size(); i++) set(i).setDrawValues(enabled);
    }

    public void setHighlightEnabled(boolean enabled) {
        for (int i = 0; i < dataSets.size(); i++) set(i).setHighlightEnabled(enabled);
    }
}
