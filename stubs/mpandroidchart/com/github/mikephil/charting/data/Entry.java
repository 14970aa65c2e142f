// Stand-in for MPAndroidChart's Entry: one (x, y) point of a data set.
package com.github.mikephil.charting.data;

/** One data point. */
public class Entry {

    private final float mX;
    private final float mY;

    /** Creates the point (x, y). */
    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    /** Returns the x value. */
    public float getX() {
        return mX;
    }

    /** Returns the y value. */
    public float getY() {
        return mY;
    }
}
