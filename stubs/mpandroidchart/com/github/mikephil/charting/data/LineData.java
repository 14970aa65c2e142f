// Stand-in for MPAndroidChart's LineData: the line sets of a LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data of a line chart: its line sets, in order. */
public class LineData {

    private final List<ILineDataSet> mDataSets;

    /** Creates line data from the given sets (null for none). */
    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = dataSets == null
                ? new ArrayList<ILineDataSet>() : new ArrayList<ILineDataSet>(dataSets);
    }

    /** Returns the sets. */
    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    /** Returns the largest x over the sets that have entries, or 0 when none has. */
    public float getXMax() {
        boolean any = false;
        float max = 0f;
        for (ILineDataSet set : mDataSets) {
            if (set.getEntryCount() > 0) {
                max = any ? Math.max(max, set.getXMax()) : set.getXMax();
                any = true;
            }
        }
        return max;
    }

    /** Tells the data its sets changed; nothing is cached, so every value is already current. */
    public void notifyDataChanged() {
    }
}
