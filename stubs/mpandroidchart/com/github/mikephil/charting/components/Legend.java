// Stand-in for MPAndroidChart's Legend: the legend settings (the stand-in draws no legend).
package com.github.mikephil.charting.components;

/** The legend of a chart; the stand-in draws no legend, so its setters are accepted only. */
public class Legend {

    /** Horizontal placement of the legend. */
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    /** Vertical placement of the legend. */
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    /** Accepted for compatibility. */
    public void setEnabled(boolean enabled) {
    }

    /** Accepted for compatibility. */
    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    /** Accepted for compatibility. */
    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    /** Accepted for compatibility. */
    public void setDrawInside(boolean drawInside) {
    }
}
