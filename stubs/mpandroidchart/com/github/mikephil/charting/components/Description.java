// Stand-in for MPAndroidChart's Description: the chart description text (the stand-in draws none).
package com.github.mikephil.charting.components;

/** The description of a chart; the stand-in draws no description. */
public class Description {

    /** Accepted for compatibility; no description is drawn. */
    public void setText(String text) {
    }
}
