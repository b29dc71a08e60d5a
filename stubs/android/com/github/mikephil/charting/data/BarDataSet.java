// Stand-in for MPAndroidChart's BarDataSet: the bar entries of one series and their colour (the
// stand-in chart draws no value texts).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private int color = 0xFF8CEAFF;

    public BarDataSet(List<BarEntry> entries, String label) {
        // The label is dropped here, unlike MPAndroidChart, which keeps it for getLabel.
        this.entries = entries == null ? new ArrayList<BarEntry>() : new ArrayList<BarEntry>(entries);
    }

    public List<BarEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean enabled) {
    }
}
