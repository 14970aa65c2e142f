// Stand-in for MPAndroidChart's OnChartValueSelectedListener: callbacks for value selection.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Receives selections made by tapping a chart. */
public interface OnChartValueSelectedListener {

    /** Called when a tap selects the entry e, described by h. */
    void onValueSelected(Entry e, Highlight h);

    /** Called when a tap clears the selection. */
    void onNothingSelected();
}
