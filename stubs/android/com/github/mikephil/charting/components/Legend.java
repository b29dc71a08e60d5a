// Stand-in for MPAndroidChart's Legend: the chart draws none, so enabling it changes nothing.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
