// Stand-in for MPAndroidChart's BarChart: a View that keeps the data and axes it is given, and in
// onDraw paints each entry as a plain rectangle in its data set's colour (bar height = y / left
// axis maximum of the view height). No labels, grid, marker, animation or touch handling.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    /** Width of one bar in x units. */
    private static final float BAR_WIDTH = 0.8f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Redraws with the current data. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setMarker(MarkerView marker) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            return;
        }

        // Range of x: the x axis minimum/maximum when set, otherwise half a unit beyond the
        // smallest/largest entry x.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float xStart = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : minX - 0.5f;
        float xEnd = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : maxX + 0.5f;
        // Only the left axis maximum is read. The right axis and both y-axis minimums play no part
        // in the drawing.
        float yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : maxY;
        if (xEnd <= xStart || yMax <= 0f) {
            return;
        }

        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0f || height <= 0f) {
            return;
        }
        float unit = width / (xEnd - xStart);

        barPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            barPaint.setColor(set.getColor());
            for (BarEntry e : set.getEntries()) {
                // A negative y draws no bar, and a y above yMax is cut at the full height, unlike
                // MPAndroidChart, which draws negative bars below zero. For example, y 5 with yMax
                // 10 and height 200 gives a 100-pixel bar.
                float barHeight = Math.min(height, Math.max(0f, e.getY()) / yMax * height);
                float centre = left + (e.getX() - xStart) * unit;
                canvas.drawRect(centre - BAR_WIDTH / 2 * unit, bottom - barHeight,
                        centre + BAR_WIDTH / 2 * unit, bottom, barPaint);
            }
        }
    }
}
