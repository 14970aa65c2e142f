// Stand-in for MPAndroidChart's LineChart: lines over an x window that is set, moved, dragged.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;

/**
 * A line chart. Axes that are not fixed follow the data: x spans 0..data x max, both y axes span
 * the y min..max of the visible sets. The visible x window has the width given to
 * setVisibleXRange (at most the x axis range; the whole range by default) and starts at the x
 * given to moveViewToX or reached by dragging (the x axis minimum by default), kept inside the
 * x axis range.
 */
public class LineChart extends Chart<LineData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mVisibleWidth = Float.NaN;
    private float mViewLeft = Float.NaN;
    private boolean mDragEnabled = true;
    private boolean mDrawBorders;

    /** Creates a line chart in code. */
    public LineChart(Context context) {
        super(context);
    }

    /** Creates a line chart inflated from XML. */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Returns the x axis, its data range brought up to date. */
    public XAxis getXAxis() {
        updateAxes();
        return mXAxis;
    }

    /** Returns the left y axis, its data range brought up to date. */
    public YAxis getAxisLeft() {
        updateAxes();
        return mAxisLeft;
    }

    /** Returns the right y axis, its data range brought up to date. */
    public YAxis getAxisRight() {
        updateAxes();
        return mAxisRight;
    }

    /** Returns the y axis of the given side. */
    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.RIGHT ? getAxisRight() : getAxisLeft();
    }

    /** Fixes the visible x width to maxXRange (minXRange only bounds zooming, which is absent). */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleWidth = maxXRange;
        invalidate();
    }

    /** Puts the left edge of the view at x, kept so the view ends at most at the axis maximum. */
    public void moveViewToX(float x) {
        updateAxes();
        mViewLeft = clampLeft(x);
        invalidate();
    }

    /** Returns the x at the left edge of the view. */
    public float getLowestVisibleX() {
        updateAxes();
        return clampLeft(Float.isNaN(mViewLeft) ? mXAxis.getAxisMinimum() : mViewLeft);
    }

    /** Returns the x at the right edge of the view. */
    public float getHighestVisibleX() {
        return getLowestVisibleX() + visibleWidth();
    }

    /** Tells the chart its data changed: updates the axes and redraws. */
    public void notifyDataSetChanged() {
        updateAxes();
        invalidate();
    }

    /** Accepted for compatibility; reset y axes follow all data of the visible sets. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    /** Sets whether a horizontal drag pans the view. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** Accepted for compatibility; the stand-in has no zooming. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Accepted for compatibility; the stand-in has no zooming. */
    public void setScaleXEnabled(boolean enabled) {
    }

    /** Accepted for compatibility; the stand-in has no zooming. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Accepted for compatibility; the stand-in has no zooming. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Accepted for compatibility; the stand-in highlights no line values. */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** Accepted for compatibility; the stand-in highlights no line values. */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** Sets whether a border is drawn around the plot area. */
    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
        invalidate();
    }

    @Override
    protected ChartTouchListener.ChartGesture dragGesture() {
        return mDragEnabled ? ChartTouchListener.ChartGesture.DRAG : null;
    }

    /** Pans the view by the x change, converted by the plot width to x units. */
    @Override
    protected void onDrag(MotionEvent event, float lastX, float lastY) {
        float dX = event.getX() - lastX;
        float dY = event.getY() - lastY;
        float plotWidth = plotArea().width();
        if (plotWidth > 0f) {
            mViewLeft = clampLeft(getLowestVisibleX() - dX / plotWidth * visibleWidth());
        }
        invalidate();
        if (gestureListener() != null) {
            gestureListener().onChartTranslate(event, dX, dY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = plotArea();
        float lowX = getLowestVisibleX();
        float highX = lowX + visibleWidth();
        mPaint.setTextSize(dp(10f));
        mPaint.setStrokeWidth(dp(1f));

        // X grid and labels.
        boolean xTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : mXAxis.getLabelValues(lowX, highX)) {
            float px = mapX(v, lowX, highX, area);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(px, area.top, px, area.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(mXAxis.getFormattedLabel(v), px,
                        xTop ? area.top - dp(4f) : area.bottom + dp(14f), mPaint);
            }
        }
        drawYAxis(canvas, mAxisLeft, area, true);
        drawYAxis(canvas, mAxisRight, area, false);
        mPaint.setColor(Color.DKGRAY);
        if (mXAxis.isDrawAxisLineEnabled()) {
            float py = xTop ? area.top : area.bottom;
            canvas.drawLine(area.left, py, area.right, py, mPaint);
        }
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(area, mPaint);
        }

        // Lines, clipped to the plot area.
        if (mData != null) {
            canvas.save();
            canvas.clipRect(area);
            mPaint.setStyle(Paint.Style.STROKE);
            for (ILineDataSet set : mData.getDataSets()) {
                if (!set.isVisible() || set.getEntryCount() == 0) {
                    continue;
                }
                YAxis axis = getAxis(set.getAxisDependency());
                mPath.reset();
                boolean first = true;
                for (Entry e : set.getValues()) {
                    float px = mapX(e.getX(), lowX, highX, area);
                    float py = mapY(e.getY(), axis, area);
                    if (first) {
                        mPath.moveTo(px, py);
                        first = false;
                    } else {
                        mPath.lineTo(px, py);
                    }
                }
                mPaint.setColor(set.getColor());
                mPaint.setStrokeWidth(dp(set.getLineWidth()));
                canvas.drawPath(mPath, mPaint);
            }
            canvas.restore();
        }
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** Draws one y axis: grid, zero line, labels and axis line on its side. */
    private void drawYAxis(Canvas canvas, YAxis axis, RectF area, boolean left) {
        float edge = left ? area.left : area.right;
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : axis.getLabelValues(axis.getAxisMinimum(), axis.getAxisMaximum())) {
            float py = mapY(v, axis, area);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(area.left, py, area.right, py, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(axis.getFormattedLabel(v), edge + (left ? -dp(4f) : dp(4f)),
                        py - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
            }
        }
        mPaint.setColor(Color.DKGRAY);
        if (axis.isDrawZeroLineEnabled()
                && axis.getAxisMinimum() <= 0f && axis.getAxisMaximum() >= 0f) {
            float py = mapY(0f, axis, area);
            canvas.drawLine(area.left, py, area.right, py, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(edge, area.top, edge, area.bottom, mPaint);
        }
    }

    /** Passes the current data ranges to the axes. */
    private void updateAxes() {
        float xMax = 0f;
        float yMin = 0f;
        float yMax = 0f;
        if (mData != null) {
            xMax = mData.getXMax();
            boolean any = false;
            for (ILineDataSet set : mData.getDataSets()) {
                if (set.isVisible() && set.getEntryCount() > 0) {
                    yMin = any ? Math.min(yMin, set.getYMin()) : set.getYMin();
                    yMax = any ? Math.max(yMax, set.getYMax()) : set.getYMax();
                    any = true;
                }
            }
        }
        mXAxis.calculate(0f, xMax);
        mAxisLeft.calculate(yMin, yMax);
        mAxisRight.calculate(yMin, yMax);
    }

    /** Returns the visible x width: the set width, at most the x axis range. */
    private float visibleWidth() {
        float range = Math.max(0f, mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum());
        return Float.isNaN(mVisibleWidth) ? range : Math.max(0f, Math.min(mVisibleWidth, range));
    }

    /** Keeps a left edge inside the x axis range, so the view ends at most at its maximum. */
    private float clampLeft(float left) {
        float min = mXAxis.getAxisMinimum();
        float max = mXAxis.getAxisMaximum() - visibleWidth();
        return Math.max(min, Math.min(left, max));
    }

    /** Returns the plot area inside the room kept for labels. */
    private RectF plotArea() {
        return new RectF(dp(44f), dp(12f), getWidth() - dp(16f), getHeight() - dp(24f));
    }

    /** Maps an x value to a pixel column. */
    private static float mapX(float x, float low, float high, RectF area) {
        float span = high > low ? high - low : 1f;
        return area.left + (x - low) / span * area.width();
    }

    /** Maps a y value to a pixel row on the given axis. */
    private static float mapY(float y, YAxis axis, RectF area) {
        float min = axis.getAxisMinimum();
        float span = axis.getAxisMaximum() > min ? axis.getAxisMaximum() - min : 1f;
        return area.bottom - (y - min) / span * area.height();
    }
}
