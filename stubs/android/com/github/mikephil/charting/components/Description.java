// Stand-in for MPAndroidChart's Description: the chart draws none, so enabling it changes nothing.
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
