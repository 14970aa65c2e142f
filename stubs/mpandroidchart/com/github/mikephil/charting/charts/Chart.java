// Stand-in for MPAndroidChart's Chart: the View base of PieChart and LineChart (shared parts).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * A chart view holding its data, description, legend and gesture listener. It sorts touches into
 * taps (up within the touch slop of the down) and drags, which it reports to the listener and
 * hands to the subclass.
 */
public abstract class Chart<T> extends View {

    /** The data shown, or null. */
    protected T mData;
    private OnChartGestureListener mGestureListener;
    private final Legend mLegend = new Legend();
    private final float mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private ChartGesture mDrag;

    /** Creates a chart in code. */
    public Chart(Context context) {
        this(context, null);
    }

    /** Creates a chart inflated from XML. */
    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the data and redraws. */
    public void setData(T data) {
        mData = data;
        invalidate();
    }

    /** Returns the data, or null. */
    public T getData() {
        return mData;
    }

    /** Accepted for compatibility; no description is drawn. */
    public void setDescription(Description description) {
    }

    /** Returns the legend (held only; no legend is drawn). */
    public Legend getLegend() {
        return mLegend;
    }

    /** Sets the listener told about drags, rotations and taps. */
    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    /** Accepted for compatibility; a drag here always stops on release. */
    public void setDragDecelerationEnabled(boolean enabled) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = x;
            mDownY = y;
            mLastX = x;
            mLastY = y;
            mDrag = null;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mDrag == null && dragGesture() != null
                    && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                mDrag = dragGesture();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, mDrag);
                }
            }
            if (mDrag != null) {
                onDrag(event, mLastX, mLastY);
                mLastX = x;
                mLastY = y;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mDrag != null) {
                ChartGesture drag = mDrag;
                mDrag = null;
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, drag);
                }
            } else if (action == MotionEvent.ACTION_UP
                    && Math.hypot(x - mDownX, y - mDownY) <= mTouchSlop) {
                if (mGestureListener != null) {
                    mGestureListener.onChartSingleTapped(event);
                }
                onTap(x, y);
            }
        }
        return true;
    }

    /** Returns the gesture a drag performs, or null when dragging is off. */
    protected abstract ChartGesture dragGesture();

    /** Applies a drag step from (lastX, lastY) to the event position. */
    protected abstract void onDrag(MotionEvent event, float lastX, float lastY);

    /** Handles a tap at (x, y); nothing by default. */
    protected void onTap(float x, float y) {
    }

    /** Returns the gesture listener, or null. */
    protected OnChartGestureListener gestureListener() {
        return mGestureListener;
    }

    /** Converts dp to pixels. */
    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
