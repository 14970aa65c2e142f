// Stand-in for MPAndroidChart's LineDataSet: the points of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one line. Min and max are computed from the points on each call, so they follow
 * every change, including changes made through the list from getValues().
 */
public class LineDataSet implements ILineDataSet {

    /** How the line runs between points; the stand-in always draws straight segments. */
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private List<Entry> mValues;
    private int mColor = Color.BLUE;
    private float mLineWidth = 1f;
    private boolean mVisible = true;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    /** Creates a set of the given points (null for none); the label is not drawn. */
    public LineDataSet(List<Entry> values, String label) {
        setValues(values);
    }

    /** Returns the live list of points. */
    @Override
    public List<Entry> getValues() {
        return mValues;
    }

    /** Replaces the points with a copy of values (null for none). */
    public void setValues(List<Entry> values) {
        mValues = values == null ? new ArrayList<Entry>() : new ArrayList<Entry>(values);
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    /** Appends a point; null is ignored. */
    public void addEntry(Entry e) {
        if (e != null) {
            mValues.add(e);
        }
    }

    /** Removes the first point; returns false when the set is empty. */
    public boolean removeFirst() {
        if (mValues.isEmpty()) {
            return false;
        }
        mValues.remove(0);
        return true;
    }

    @Override
    public float getXMax() {
        float max = mValues.isEmpty() ? 0f : mValues.get(0).getX();
        for (Entry e : mValues) {
            max = Math.max(max, e.getX());
        }
        return max;
    }

    @Override
    public float getYMin() {
        float min = mValues.isEmpty() ? 0f : mValues.get(0).getY();
        for (Entry e : mValues) {
            min = Math.min(min, e.getY());
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = mValues.isEmpty() ? 0f : mValues.get(0).getY();
        for (Entry e : mValues) {
            max = Math.max(max, e.getY());
        }
        return max;
    }

    /** Sets whether the line is drawn. */
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    /** Sets the line colour. */
    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    /** Sets the line width, in dp. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /** Sets the y axis the line is plotted against. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    /** Accepted for compatibility; values are not drawn. */
    public void setValueTextColor(int color) {
    }

    /** Accepted for compatibility; values are not drawn. */
    public void setDrawValues(boolean enabled) {
    }

    /** Accepted for compatibility; point circles are not drawn. */
    public void setDrawCircles(boolean enabled) {
    }

    /** Accepted for compatibility; point circles are not drawn. */
    public void setDrawCircleHole(boolean enabled) {
    }

    /** Accepted for compatibility; lines are straight segments. */
    public void setMode(Mode mode) {
    }

    /** Accepted for compatibility; lines are straight segments. */
    public void setCubicIntensity(float intensity) {
    }

    /** Accepted for compatibility; the area under the line is not filled. */
    public void setFillDrawable(Drawable drawable) {
    }

    /** Accepted for compatibility; the area under the line is not filled. */
    public void setDrawFilled(boolean enabled) {
    }
}
