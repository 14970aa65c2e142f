/*
 * Checks the App Guide pie chart under Robolectric. Each test opens the guide from the drawer,
 * feeds touch gestures given as offsets from the chart centre, then reads where slice 0 sits and
 * which description panel and selector are shown. polar turns angles into offsets, touch turns
 * offsets into a touch sequence, and angle gives a slice centre's screen angle.
 */
package com.telbevex.sensornode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppGuideTest {
    private AppDriver app;
    private PieChart pie;

    private void openGuide() {
        app = new AppDriver();
        app.openSplash();
        app.drawerItem(R.id.nav_app_guide);
        AppDriver.idleFor(100);
        pie = app.view(R.id.pie_chart);
    }

    /**
     * Places each angle on a 60-pixel circle; screen y grows downward, so 90 degrees lies below
     * the centre. For 306 degrees the offset is about (35.3, -48.5).
     */
    private static float[] polar(float... degrees) {
        float[] xy = new float[degrees.length * 2];
        for (int i = 0; i < degrees.length; i++) {
            xy[2 * i] = (float) (60 * Math.cos(Math.toRadians(degrees[i])));
            xy[2 * i + 1] = (float) (60 * Math.sin(Math.toRadians(degrees[i])));
        }
        return xy;
    }

    private void touch(float... xy) {
        long t = SystemClock.uptimeMillis();
        float cx = pie.getWidth() / 2f;
        float cy = pie.getHeight() / 2f;
        int n = xy.length / 2;
        // Event i is a down at 0, an up at n and a move in between. The up reuses the last point,
        // so one point gives a tap and three points give down, move, move, up.
        for (int i = 0; i <= n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int k = 2 * Math.min(i, n - 1);
            pie.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, cx + xy[k], cy + xy[k + 1], 0));
        }
    }

    private float angle(int slice) {
        // A slice's centre is its end angle minus half its sweep, plus the chart's rotation. With
        // five 72-degree slices, slice 0 sits at 36 plus the rotation, so 315 means a rotation of
        // 279.
        return (pie.getAbsoluteAngles()[slice] - pie.getDrawAngles()[slice] / 2 + pie.getRotationAngle()) % 360;
    }

    /**
     * The header text, every list item in order and the checked selector must all match.
     */
    private void assertPanel(String header, int items, int selector) {
        assertEquals(header, ((TextView) app.view(R.id.sensor_info_selected_header)).getText().toString());
        ListAdapter adapter = ((ListView) app.view(R.id.sensor_info_description_list)).getAdapter();
        String[] expected = app.activity.getResources().getStringArray(items);
        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], adapter.getItem(i));
        }
        assertTrue(((CheckedTextView) app.view(selector)).isChecked());
    }

    /** A tapped slice turns to the pointer and shows its panel; selectors, turning and tapping outside change it. */
    @Test
    public void pieSelectsAndTurnsToTheChosenDescription() {
        openGuide();
        assertEquals("App Guide", app.title());
        assertArrayEquals(new float[] {72, 72, 72, 72, 72}, pie.getDrawAngles(), 1e-3f);
        // A tap at 306 degrees; 1100 ms lets the turning animation finish.
        touch(polar(306));
        AppDriver.idleFor(1100);
        assertEquals(315f, angle(0), 1e-3f);
        ImageView image = app.view(R.id.sensor_info_selected_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(R.drawable.ic_sensor_img_ens210, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, app.view(R.id.sensor_info_description_list).getVisibility());
        assertPanel("Features", R.array.ens210_features, R.id.sensor_info_selection_features);
        app.view(R.id.sensor_info_selection_package).performClick();
        AppDriver.idleFor(1100);
        assertEquals(45f, angle(0), 1e-3f);
        assertPanel("Package Information", R.array.ens210_package, R.id.sensor_info_selection_package);
        assertFalse(((CheckedTextView) app.view(R.id.sensor_info_selection_features)).isChecked());
        // Sweeping 80 degrees from 45 puts slice 0 at 125, nearest the 135 pointer.
        touch(polar(0, 40, 80));
        AppDriver.idleFor(600);
        assertEquals(135f, angle(0), 1e-3f);
        assertPanel("Electrical Parameters", R.array.ens210_electrical, R.id.sensor_info_selection_parameters);
        // Offsets of minus half the chart size put the touch 2 pixels from its top-left corner,
        // outside the pie, which clears the selection.
        touch(2 - pie.getWidth() / 2f, 2 - pie.getHeight() / 2f);
        AppDriver.idle();
        assertEquals("Please Select Description Info",
                ((TextView) app.view(R.id.sensor_info_selected_header)).getText().toString());
        assertEquals(View.GONE, app.view(R.id.sensor_info_description_list).getVisibility());
    }

    /** Rules: the spin takes the short way (306 to 45 is +99), and turning picks the nearest pointer (90 ties to 45, 355 to 315, 5 to 45). */
    @Test
    public void spinTakesShortWayAndTurnPicksNearestPointer() {
        openGuide();
        app.view(R.id.sensor_info_selection_package).performClick();
        // Frame callbacks record the rotation on each of 80 frames while the spin runs.
        final List<Float> turns = new ArrayList<>();
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long nanos) {
                turns.add(pie.getRotationAngle());
                if (turns.size() < 80) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
        touch(polar(306));
        AppDriver.idleFor(1300);
        // Slice 0 starts at 306, a rotation of 270, and ends at 45, a rotation of 9. Every frame
        // staying in 270 to 360 or 0 to 9 shows the turn went up through 0.
        for (float r : turns) {
            assertTrue(r >= 270f || r <= 9f);
        }
        assertTrue(turns.contains(9f) && turns.size() == 80);
        assertEquals(45f, angle(0), 1e-3f);
        // A drag from (40,0) to (40,40) sweeps 45 degrees, taking slice 0 from 45 to 90, midway
        // between the 45 and 135 pointers.
        touch(40, 0, 40, 40);
        AppDriver.idleFor(600);
        assertEquals(45f, angle(0), 1e-3f);
        assertPanel("Package Information", R.array.ens210_package, R.id.sensor_info_selection_package);
        // Sweeping back 50 degrees puts slice 0 at 355, which is 40 from 315 and 50 from 45.
        touch(polar(0, -25, -50));
        AppDriver.idleFor(600);
        assertEquals(315f, angle(0), 1e-3f);
        assertPanel("Features", R.array.ens210_features, R.id.sensor_info_selection_features);
        // Going forward 50 from 315 gives 5, which is 40 from 45 and 50 from 315.
        touch(polar(0, 25, 50));
        AppDriver.idleFor(600);
        assertEquals(45f, angle(0), 1e-3f);
        assertPanel("Package Information", R.array.ens210_package, R.id.sensor_info_selection_package);
    }
}
