// Stand-in for MPAndroidChart's ILineDataSet: what LineData and LineChart read from a line set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** A set of points drawn as one line. */
public interface ILineDataSet {

    /** Returns the points, in x order as added. */
    List<Entry> getValues();

    /** Returns the number of points. */
    int getEntryCount();

    /** Returns the largest x, or 0 when empty. */
    float getXMax();

    /** Returns the smallest y, or 0 when empty. */
    float getYMin();

    /** Returns the largest y, or 0 when empty. */
    float getYMax();

    /** Returns whether the line is drawn. */
    boolean isVisible();

    /** Returns the line colour. */
    int getColor();

    /** Returns the line width, in dp. */
    float getLineWidth();

    /** Returns the y axis the line is plotted against. */
    YAxis.AxisDependency getAxisDependency();
}
