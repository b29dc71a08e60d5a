// Stand-in for MPAndroidChart's MarkerView: a RelativeLayout that inflates the given layout into
// itself and offers refreshContent/getOffset for subclasses (the stand-in chart shows no marker).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /**
     * The chart is dropped here, unlike MPAndroidChart, whose MarkerView keeps it for
     * getChartView.
     */
    public void setChartView(BarChart chart) {
    }

    /** Called with the entry to show; the base does nothing. */
    public void refreshContent(Entry e, Highlight highlight) {
    }

    /** Where the marker sits relative to the value's point; the base gives (0, 0). */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }
}
