// Stand-in for MPAndroidChart's PieData: the data of a PieChart, one PieDataSet.
package com.github.mikephil.charting.data;

/** The data of a pie chart. */
public class PieData {

    private final PieDataSet mDataSet;

    /** Creates pie data from one set of slices. */
    public PieData(PieDataSet dataSet) {
        mDataSet = dataSet;
    }

    /** Returns the set of slices. */
    public PieDataSet getDataSet() {
        return mDataSet;
    }
}
