// Stand-in for MPAndroidChart's XAxis: an AxisBase; where the axis sits is accepted, not drawn.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /**
     * There are only two positions here, whereas MPAndroidChart has five.
     */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
