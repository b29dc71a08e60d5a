// Stand-in for MPAndroidChart's AxisBase: keeps the axis range that the bars are drawn against;
// the label, grid and colour settings the app makes are accepted and not drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;
    private boolean customAxisMin = false;
    private boolean customAxisMax = false;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
        customAxisMin = true;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** True once setAxisMinimum was called. */
    public boolean isAxisMinCustom() {
        return customAxisMin;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
        customAxisMax = true;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** True once setAxisMaximum was called. */
    public boolean isAxisMaxCustom() {
        return customAxisMax;
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setLabelCount(int count) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
    }

    public void setAxisLineColor(int color) {
    }
}
