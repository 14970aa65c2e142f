// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie and how they are drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie with their colours, gap and selection shift. */
public class PieDataSet {

    private final List<PieEntry> mValues;
    private int[] mColors = {Color.GRAY};
    private float mSliceSpace;
    private float mSelectionShift = 12f;

    /** Creates a set of the given slices (null for none); the label is not drawn. */
    public PieDataSet(List<PieEntry> values, String label) {
        mValues = values == null ? new ArrayList<PieEntry>() : new ArrayList<PieEntry>(values);
    }

    /** Returns the slices. */
    public List<PieEntry> getValues() {
        return mValues;
    }

    /** Accepted for compatibility; values are not drawn. */
    public void setDrawValues(boolean enabled) {
    }

    /** Sets the slice colours, used in turn. */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors.clone();
        }
    }

    /** Returns the colour of slice index, cycling through the colours. */
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    /** Sets the gap between slices, in dp. */
    public void setSliceSpace(float space) {
        mSliceSpace = space;
    }

    /** Returns the gap between slices, in dp. */
    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** Sets how far a highlighted slice moves out, in dp. */
    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    /** Returns how far a highlighted slice moves out, in dp. */
    public float getSelectionShift() {
        return mSelectionShift;
    }

    /** Accepted for compatibility; a highlighted slice is shown by its shift. */
    public void setHighLightColor(int color) {
    }
}
