// Stand-in for MPAndroidChart's YAxis: a vertical axis (left or right) of a line chart.
package com.github.mikephil.charting.components;

/** A y axis; adds the zero line. */
public class YAxis extends AxisBase {

    /** The side of the axis a data set is plotted against. */
    public enum AxisDependency { LEFT, RIGHT }

    private boolean mDrawZeroLine;

    /** Sets whether a line is drawn at y = 0. */
    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    /** Returns whether a line is drawn at y = 0. */
    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }
}
