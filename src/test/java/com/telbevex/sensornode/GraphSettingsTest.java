/*
 * Tests the link between the graph screen and Settings. A node is found and opened, and the
 * toolbar's settings item opens the preference screen while data keeps streaming. Choices are made
 * through preference rows and their list dialogs, and back returns to the graph with the new
 * settings applied. A second test checks the y-axis ranges and the entry cap.
 */
package com.telbevex.sensornode;

import static com.telbevex.sensornode.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.telbevex.sensornode.stubs.SensorNodeStandIn;
import com.telbevex.sensornode.utils.UnitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GraphSettingsTest {
    private AppDriver app;
    private SensorNodeStandIn node;

    /**
     * 4000 ms lets the scan list the node, and 6000 ms after the tap lets readings reach the
     * graph.
     */
    private void openGraph() {
        node = app.node("AA:BB:CC:DD:EE:01", "Alpha");
        AppDriver.idleFor(4000);
        app.nodeList().performItemClick(app.row(0), 0, 0);
        AppDriver.idleFor(6000);
    }

    private MenuItem settingsItem() {
        Toolbar bar = app.view(R.id.toolbar);
        return bar.getMenu().findItem(R.id.action_settings);
    }

    private View tile(int position) {
        GridView grid = app.view(R.id.sensor_data_grid);
        return grid.getAdapter().getView(position, null, grid);
    }

    private LineChart chart() {
        return app.view(R.id.line_chart);
    }

    private YAxis yAxis() {
        return chart().getAxisLeft();
    }

    /**
     * Clicks the preference at adapter position row, then picks list item item in the dialog it
     * opened; a negative item stops after the row click. findViewHolderForAdapterPosition returns
     * null for rows that are not laid out, so the rows used must be on screen.
     */
    private void choose(PreferenceFragmentCompat f, int row, int item) {
        f.getListView().findViewHolderForAdapterPosition(row).itemView.performClick();
        AppDriver.idle();
        if (item >= 0) {
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            list.performItemClick(list.getChildAt(item), item, item);
            AppDriver.idle();
        }
    }

    /** The graph's settings item opens Settings while streaming; back applies the new settings. */
    @Test
    public void settingsFromGraphApplyOnReturnWhileStreamRuns() {
        app = new AppDriver();
        app.selectNodeScreen();
        AppDriver.idle();
        assertFalse(settingsItem().isVisible());
        openGraph();
        assertTrue(settingsItem().isVisible());
        // Set 1 is the curve shown by default; holding this same object shows whether entries keep
        // arriving while Settings is open.
        ILineDataSet shown = chart().getData().getDataSets().get(1);
        int entries = shown.getEntryCount();
        GridView tiles = app.view(R.id.sensor_data_grid);
        Toolbar bar = app.view(R.id.toolbar);
        bar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        AppDriver.idle();
        assertEquals("Settings", app.title());
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) app.fragment("Settings Fragment");
        choose(f, 0, 1);
        choose(f, 4, 1);
        choose(f, 5, -1);
        AppDriver.idleFor(2000);
        assertTrue(shown.getEntryCount() > entries);
        assertEquals("77.1", text(tiles.getAdapter().getView(0, null, tiles), R.id.sensor_data_value));
        // No command starting with 0x07 may go out while Settings is open; LiveDataTest expects 7
        // when the graph is left with back.
        for (byte[] cmd : node.commands) {
            assertNotEquals(0x07, cmd[0]);
        }
        app.activity.onBackPressed();
        AppDriver.idle();
        assertEquals("Alpha", app.title());
        AppDriver.idleFor(1000);
        // After the return, the tile label, the x-axis maximum and the y range follow the settings
        // chosen above.
        assertEquals("Temperature ( \u00B0F )", text(tile(0), R.id.sensor_data_description));
        assertEquals("77.1", text(tile(0), R.id.sensor_data_value));
        assertEquals(5f, chart().getXAxis().getAxisMaximum(), 0f);
        assertEquals(0f, yAxis().getAxisMinimum(), 0f);
        assertEquals(130f, yAxis().getAxisMaximum(), 0f);
    }

    /** Rules: CCT keeps its fixed range under autoscale, a set settles at 1801 entries, a flat signal gets the range floor. */
    @Test
    public void yRangeRulesAndEntryCap() {
        app = new AppDriver();
        // commit writes synchronously, so the value is stored before the graph screen opens.
        PreferenceManager.getDefaultSharedPreferences(app.activity).edit()
                .putString(C.KEY_PREF_AMBIENT_LIGHT, "CCT").commit();
        app.selectNodeScreen();
        openGraph();
        GridView grid = app.view(R.id.sensor_data_grid);
        grid.performItemClick(tile(5), 5, 5);
        assertEquals(1000f, yAxis().getAxisMinimum(), 0f);
        assertEquals(10000f, yAxis().getAxisMaximum(), 0f);
        // About 1810 s of readings overfill the set. It holds at 1801, and its first x above 0
        // shows the oldest entries were dropped.
        AppDriver.idleFor(1810 * 1000);
        ILineDataSet celsius = chart().getData().getDataSets().get(1);
        assertEquals(1801, celsius.getEntryCount());
        assertTrue(celsius.getValues().get(0).getX() > 0f);
        grid.performItemClick(tile(0), 0, 0);
        // With a flat temperature curve the range is the value plus or minus 1; for example, 25
        // gives 24 to 26.
        float c = UnitHelper.ens210ToCelsius(node.compTemperature);
        assertEquals(c - 1, yAxis().getAxisMinimum(), 1e-3f);
        assertEquals(c + 1, yAxis().getAxisMaximum(), 1e-3f);
    }
}
