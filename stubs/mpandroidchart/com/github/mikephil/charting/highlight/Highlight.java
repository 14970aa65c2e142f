// Stand-in for MPAndroidChart's Highlight: marks a selected value; for a pie, x is the slice index.
package com.github.mikephil.charting.highlight;

/** A highlighted value of a chart. */
public class Highlight {

    private final float mX;

    /** Creates a highlight at x (the slice index for pie charts). */
    public Highlight(float x) {
        mX = x;
    }

    /** Returns the highlighted x value (the slice index for pie charts). */
    public float getX() {
        return mX;
    }
}
