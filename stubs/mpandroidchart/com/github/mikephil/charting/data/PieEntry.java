// Stand-in for MPAndroidChart's PieEntry: one labelled slice value (kept as the entry's y).
package com.github.mikephil.charting.data;

/** One pie slice: its value and label. */
public class PieEntry extends Entry {

    private final String mLabel;

    /** Creates a slice of the given value and label. */
    public PieEntry(float value, String label) {
        super(0f, value);
        mLabel = label;
    }

    /** Returns the slice value. */
    public float getValue() {
        return getY();
    }

    /** Returns the slice label. */
    public String getLabel() {
        return mLabel;
    }
}
