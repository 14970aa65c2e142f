// Stand-in for MPAndroidChart's Easing: holds the easing options the app passes to spin().
package com.github.mikephil.charting.animation;

/** Holder of the easing options used by chart animations. */
public final class Easing {

    private Easing() {
    }

    /** Easing curves; PieChart.spin() maps each to an interpolator. */
    public enum EasingOption {
        /** Quadratic: slow start, fast middle, slow end. */
        EaseInOutQuad
    }
}
