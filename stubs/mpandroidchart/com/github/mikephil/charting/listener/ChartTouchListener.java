// Stand-in for MPAndroidChart's ChartTouchListener: here only the holder of the ChartGesture enum.
package com.github.mikephil.charting.listener;

/** Holder of the gesture kinds reported to an OnChartGestureListener. */
public final class ChartTouchListener {

    private ChartTouchListener() {
    }

    /** Kinds of touch gesture a chart reports. */
    public enum ChartGesture {
        /** No gesture. */
        NONE,
        /** A pan of a line chart. */
        DRAG,
        /** A turn of a pie chart. */
        ROTATE,
        /** A tap. */
        SINGLE_TAP
    }
}
