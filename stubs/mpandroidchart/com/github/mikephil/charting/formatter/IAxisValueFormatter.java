// Stand-in for MPAndroidChart's IAxisValueFormatter: turns an axis value into label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Formats the labels of an axis. */
public interface IAxisValueFormatter {

    /** Returns the label text for the given axis value. */
    String getFormattedValue(float value, AxisBase axis);
}
