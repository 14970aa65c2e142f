// Stand-in for MPAndroidChart's OnChartGestureListener: callbacks for touch gestures on a chart.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/** Receives the touch gestures performed on a chart. */
public interface OnChartGestureListener {

    /** Called when a drag or rotation starts. */
    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    /** Called when a drag or rotation ends (on ACTION_UP or ACTION_CANCEL). */
    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    /** Called on a long press. */
    void onChartLongPressed(MotionEvent me);

    /** Called on a double tap. */
    void onChartDoubleTapped(MotionEvent me);

    /** Called on a tap. */
    void onChartSingleTapped(MotionEvent me);

    /** Called on a fling. */
    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** Called on a scale gesture. */
    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /** Called while a drag moves the chart, with the pixel change since the last call. */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
