// Stand-in for MPAndroidChart's PieChart: a pie that can be tapped to select a slice and turned.
package com.github.mikephil.charting.charts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Collections;
import java.util.List;

/**
 * A pie chart. Angles are in degrees, clockwise from 3 o'clock as on screen. Slice i is drawn
 * from rotation + absolute[i] - draw[i] to rotation + absolute[i]; the rotation starts at 270, so
 * the first slice starts at the top. The pie is centred in the view with radius
 * min(width, height) / 2 - 16dp.
 */
public class PieChart extends Chart<PieData> {

    private static final float PADDING_DP = 16f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBox = new RectF();
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private int mEntryLabelColor = Color.WHITE;
    private Highlight mHighlight;
    private OnChartValueSelectedListener mSelectionListener;
    private ValueAnimator mSpinAnimator;

    /** Creates a pie chart in code. */
    public PieChart(Context context) {
        super(context);
    }

    /** Creates a pie chart inflated from XML. */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the colour of the slice labels. */
    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
        invalidate();
    }

    /** Sets whether the centre text is drawn. */
    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
        invalidate();
    }

    /** Sets the centre text. */
    public void setCenterText(CharSequence text) {
        mCenterText = text;
        invalidate();
    }

    /** Sets whether a drag turns the pie. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** Sets the listener told about slice taps. */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Returns the centre of the pie (the view centre). */
    public PointF getCenter() {
        return new PointF(getWidth() / 2f, getHeight() / 2f);
    }

    /** Returns the square around the pie circle. */
    public RectF getCircleBox() {
        float r = radius();
        return new RectF(getWidth() / 2f - r, getHeight() / 2f - r,
                getWidth() / 2f + r, getHeight() / 2f + r);
    }

    /** Returns the highlighted slice as a one-element array, or null when none. */
    public Highlight[] getHighlighted() {
        return mHighlight == null ? null : new Highlight[] {mHighlight};
    }

    /** Returns the rotation, in 0..360 degrees. */
    public float getRotationAngle() {
        return mRotationAngle;
    }

    /** Returns each slice's span in degrees: its share of the value total times 360. */
    public float[] getDrawAngles() {
        List<PieEntry> entries = entries();
        float total = 0f;
        for (PieEntry e : entries) {
            total += e.getValue();
        }
        float[] angles = new float[entries.size()];
        for (int i = 0; i < angles.length; i++) {
            angles[i] = total > 0f ? entries.get(i).getValue() / total * 360f : 0f;
        }
        return angles;
    }

    /** Returns each slice's end angle before rotation: the running sum of the draw angles. */
    public float[] getAbsoluteAngles() {
        float[] angles = getDrawAngles();
        for (int i = 1; i < angles.length; i++) {
            angles[i] += angles[i - 1];
        }
        return angles;
    }

    /** Animates the rotation from fromAngle to toAngle, ending exactly at toAngle. */
    public void spin(int durationMillis, float fromAngle, final float toAngle,
                     Easing.EasingOption easing) {
        if (mSpinAnimator != null) {
            mSpinAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(fromAngle, toAngle);
        animator.setDuration(durationMillis);
        animator.setInterpolator(interpolator(easing));
        animator.addUpdateListener(a -> rotateTo((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!mCancelled) {
                    rotateTo(toAngle);
                }
            }
        });
        mSpinAnimator = animator;
        animator.start();
    }

    @Override
    protected ChartTouchListener.ChartGesture dragGesture() {
        return mRotationEnabled ? ChartTouchListener.ChartGesture.ROTATE : null;
    }

    /** Turns the pie by the change of the touch angle around the centre. */
    @Override
    protected void onDrag(MotionEvent event, float lastX, float lastY) {
        if (mSpinAnimator != null) {
            mSpinAnimator.cancel();
        }
        rotateTo(mRotationAngle + angleAt(event.getX(), event.getY()) - angleAt(lastX, lastY));
    }

    /** Highlights the slice under (x, y), or clears the highlight when outside the pie. */
    @Override
    protected void onTap(float x, float y) {
        int index = -1;
        if (Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f) <= radius()) {
            float angle = normalize(angleAt(x, y) - mRotationAngle);
            float[] absolute = getAbsoluteAngles();
            for (int i = 0; i < absolute.length && index < 0; i++) {
                // The last slice also takes what float rounding leaves below 360.
                boolean last = i == absolute.length - 1 && absolute[i] > 0f;
                if (angle < absolute[i] || last) {
                    index = i;
                }
            }
        }
        if (index < 0) {
            mHighlight = null;
            invalidate();
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mHighlight = new Highlight(index);
            invalidate();
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(entries().get(index), mHighlight);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        List<PieEntry> entries = entries();
        if (r > 0f && !entries.isEmpty()) {
            PieDataSet set = mData.getDataSet();
            float[] draw = getDrawAngles();
            float[] absolute = getAbsoluteAngles();
            float gap = entries.size() > 1
                    ? (float) Math.toDegrees(dp(set.getSliceSpace()) / r) : 0f;
            float shift = Math.min(dp(set.getSelectionShift()), dp(PADDING_DP));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(dp(13f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            float textOffset = (mPaint.ascent() + mPaint.descent()) / 2f;
            for (int i = 0; i < draw.length; i++) {
                float start = mRotationAngle + absolute[i] - draw[i];
                double mid = Math.toRadians(start + draw[i] / 2f);
                boolean selected = mHighlight != null && (int) mHighlight.getX() == i;
                float out = selected ? shift : 0f;
                mBox.set(cx - r, cy - r, cx + r, cy + r);
                mBox.offset((float) Math.cos(mid) * out, (float) Math.sin(mid) * out);
                float sweep = Math.max(0f, draw[i] - gap);
                mPaint.setColor(set.getColor(i));
                canvas.drawArc(mBox, start + (draw[i] - sweep) / 2f, sweep, true, mPaint);
                String label = entries.get(i).getLabel();
                if (label != null) {
                    mPaint.setColor(mEntryLabelColor);
                    float lx = mBox.centerX() + (float) Math.cos(mid) * r * 0.65f;
                    float ly = mBox.centerY() + (float) Math.sin(mid) * r * 0.65f;
                    canvas.drawText(label, lx, ly - textOffset, mPaint);
                }
            }
        }
        if (mDrawCenterText && mCenterText != null && mCenterText.length() > 0) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(dp(15f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mCenterText.toString(), cx,
                    cy - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
        }
    }

    /** Returns the slices, or an empty list without data. */
    private List<PieEntry> entries() {
        if (mData == null || mData.getDataSet() == null) {
            return Collections.emptyList();
        }
        return mData.getDataSet().getValues();
    }

    /** Returns the pie radius in pixels. */
    private float radius() {
        return Math.max(0f, Math.min(getWidth(), getHeight()) / 2f - dp(PADDING_DP));
    }

    /** Returns the angle of (x, y) around the view centre, in 0..360. */
    private float angleAt(float x, float y) {
        return normalize((float) Math.toDegrees(
                Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)));
    }

    /** Sets the rotation, normalised to 0..360, and redraws. */
    private void rotateTo(float angle) {
        mRotationAngle = normalize(angle);
        invalidate();
    }

    /** Maps an angle into 0..360. */
    private static float normalize(float angle) {
        float a = angle % 360f;
        a = a < 0f ? a + 360f : a;
        return a >= 360f ? 0f : a;
    }

    /** Returns the interpolator for an easing option; linear for null. */
    private static TimeInterpolator interpolator(Easing.EasingOption easing) {
        if (easing == Easing.EasingOption.EaseInOutQuad) {
            return t -> t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
        }
        return t -> t;
    }
}
