// Stand-in for MPAndroidChart's BarData: the data sets a BarChart shows.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BarData {
    private final List<BarDataSet> dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = dataSets == null
                ? new ArrayList<BarDataSet>()
                : new ArrayList<BarDataSet>(Arrays.asList(dataSets));
    }

    /**
     * The list is read-only here, unlike MPAndroidChart, which returns the data-set list itself.
     */
    public List<BarDataSet> getDataSets() {
        return Collections.unmodifiableList(dataSets);
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Total number of entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (BarDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
