// Stand-in for MPAndroidChart's AxisBase: range, label and drawing settings shared by the axes.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Settings of a chart axis. Its range is the value set with setAxisMinimum/setAxisMaximum, or,
 * after a reset (and at first), the data range the chart passes in through calculate().
 */
public abstract class AxisBase {

    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private boolean mDrawGridLines = true;
    private boolean mCustomMin;
    private boolean mCustomMax;
    private float mMin;
    private float mMax;
    private float mDataMin;
    private float mDataMax;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private IAxisValueFormatter mValueFormatter;

    /** Sets whether the axis line is drawn. */
    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    /** Returns whether the axis line is drawn. */
    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    /** Sets whether the labels are drawn. */
    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    /** Returns whether the labels are drawn. */
    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    /** Sets whether grid lines are drawn at the labels. */
    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    /** Returns whether grid lines are drawn. */
    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /** Fixes the lower end of the axis. */
    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mMin = min;
    }

    /** Fixes the upper end of the axis. */
    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mMax = max;
    }

    /** Lets the lower end follow the data again. */
    public void resetAxisMinimum() {
        mCustomMin = false;
    }

    /** Lets the upper end follow the data again. */
    public void resetAxisMaximum() {
        mCustomMax = false;
    }

    /** Returns the lower end: the value set, or the data minimum when reset. */
    public float getAxisMinimum() {
        return mCustomMin ? mMin : mDataMin;
    }

    /** Returns the upper end: the value set, or the data maximum when reset. */
    public float getAxisMaximum() {
        return mCustomMax ? mMax : mDataMax;
    }

    /** Stores the data range used by the ends that are not fixed; called by the chart. */
    public void calculate(float dataMin, float dataMax) {
        mDataMin = dataMin;
        mDataMax = dataMax;
    }

    /** Sets the smallest step between labels and enables it. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    /** Enables or disables the smallest label step. */
    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    /** Sets the rough number of labels; the step may then follow the granularity. */
    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** Sets the number of labels; with force, exactly count labels span the range evenly. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    /** Sets the formatter of the label text. */
    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** Returns the label values between min and max, following label count and granularity. */
    public float[] getLabelValues(float min, float max) {
        float range = max - min;
        if (!(range > 0f)) {
            return new float[] {min};
        }
        float[] values;
        if (mForceLabels) {
            values = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) {
                values[i] = min + range * i / (mLabelCount - 1);
            }
            return values;
        }
        float step = range / mLabelCount;
        if (mGranularityEnabled && step < mGranularity) {
            step = mGranularity;
        }
        float first = (float) Math.ceil(min / step) * step;
        int n = Math.max(0, (int) Math.floor((max - first) / step + 1e-4) + 1);
        values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    /** Returns the label text for a value, from the formatter if one is set. */
    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("0.##").format(value);
    }
}
