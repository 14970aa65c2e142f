// Stand-in for MPAndroidChart's XAxis: the horizontal axis of a line chart.
package com.github.mikephil.charting.components;

/** The x axis; adds the label position. */
public class XAxis extends AxisBase {

    /** Where the x labels are drawn. */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    /** Sets where the labels are drawn. */
    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    /** Returns where the labels are drawn. */
    public XAxisPosition getPosition() {
        return mPosition;
    }
}
