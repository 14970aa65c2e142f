/*
 * Checks the Product Info screen that is opened from the drawer. Each row must show its name from
 * the devices_names array, and its website and datasheet buttons must start a view intent for the
 * matching entries of the two link arrays. The exception is the row whose name equals the disabled
 * string: it is greyed and starts nothing. The list is laid out at a fixed 360 by 640 pixels so
 * that every row exists as a child view, and each button is pressed with real touch events through
 * touch.
 */
package com.telbevex.sensornode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ProductInfoTest {

    /**
     * Sends a down and, 50 ms later, an up at the centre of v, runs pending main-thread work, and
     * returns the next activity the screen started, or null if there was none. Taking the intent
     * consumes it, so each call sees only the intent its own touch caused.
     */
    private static Intent touch(AppDriver app, View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
        return shadowOf(app.activity).getNextStartedActivity();
    }

    /** One row per product; website and datasheet open their links, the disabled row is greyed and opens nothing. */
    @Test
    public void rowsOpenTheirLinksExceptTheDisabledOne() {
        AppDriver app = new AppDriver();
        app.openSplash();
        app.drawerItem(R.id.nav_product_info);
        assertEquals("Product Info", app.title());
        Resources res = app.activity.getResources();
        String[] names = res.getStringArray(R.array.devices_names);
        String[] sites = res.getStringArray(R.array.devices_website_links);
        String[] sheets = res.getStringArray(R.array.devices_datasheet_links);
        ListView list = app.view(R.id.product_info_list);
        // Measuring and laying out the list by hand makes it create its row views. getChildAt(i)
        // below assumes every row fits in the 640 pixels, so that child i is adapter position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.product_info_list_item_text);
            assertEquals(names[i], name.getText().toString());
            // The disabled row is recognised only by its name matching the ens210p_disabled
            // string.
            boolean enabled = !names[i].equals(res.getString(R.string.ens210p_disabled));
            assertEquals(enabled, name.isEnabled());
            assertEquals(enabled, row.findViewById(R.id.product_info_website).isEnabled());
            Intent site = touch(app, row.findViewById(R.id.product_info_website));
            Intent sheet = touch(app, row.findViewById(R.id.product_info_download));
            if (enabled) {
                assertEquals(Intent.ACTION_VIEW, site.getAction());
                assertEquals(Uri.parse(sites[i]), site.getData());
                assertEquals(Intent.ACTION_VIEW, sheet.getAction());
                assertEquals(Uri.parse(sheets[i]), sheet.getData());
            } else {
                // A disabled button must take the touch without starting anything, so both touches
                // return null.
                assertNull(site);
                assertNull(sheet);
            }
        }
    }
}
