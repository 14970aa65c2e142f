/*
 * Drives MainActivity against SensorNodeStandIn nodes to check live streaming into the graph
 * screen, the one-at-a-time GATT queue, recovery from failed writes and the RSSI cache. Each test
 * starts an AppDriver, goes to Select Node, adds nodes and waits 4000 ms for them to be listed.
 * The helpers read tile values, the indexes of the visible chart sets, and the first byte of each
 * command a node received.
 */
package com.telbevex.sensornode;

import static com.telbevex.sensornode.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.telbevex.sensornode.stubs.SensorNodeStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LiveDataTest {
    private static final String A = "AA:BB:CC:DD:EE:01";
    private static final String B = "AA:BB:CC:DD:EE:02";

    /**
     * Each tile is built afresh from the adapter and its value text is read, in grid order.
     */
    private static List<String> tiles(GridView grid) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            values.add(text(grid.getAdapter().getView(i, null, grid), R.id.sensor_data_value));
        }
        return values;
    }

    private static List<Integer> visibleSets(LineChart chart) {
        List<Integer> visible = new ArrayList<>();
        List<ILineDataSet> sets = chart.getData().getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            if (sets.get(i).isVisible()) {
                visible.add(i);
            }
        }
        return visible;
    }

    /**
     * Codes come out in the order the node received them.
     */
    private static List<Integer> sent(SensorNodeStandIn node) {
        List<Integer> codes = new ArrayList<>();
        for (byte[] c : node.commands) {
            codes.add((int) c[0]);
        }
        return codes;
    }

    /**
     * performItemClick runs the list's item listener, which SearchNodesFragment_ViewBinding routes
     * to click(position).
     */
    private static void tapRow(AppDriver app, int position) {
        ListView list = app.nodeList();
        list.performItemClick(app.row(position), position, position);
        AppDriver.idle();
    }

    /** Tapping a row streams that node into tiles and chart; tiles pick the curve; back stops; disconnect shows the banner. */
    @Test
    public void graphShowsLiveDataOfTappedNode() {
        AppDriver app = new AppDriver();
        app.selectNodeScreen();
        SensorNodeStandIn a = app.node(A, "Kitchen");
        app.node(B, "Hall");
        AppDriver.idleFor(4000);
        tapRow(app, 0);
        // Opening Kitchen must leave every connection to Hall closed; with no connections, the
        // loop checks nothing.
        for (BluetoothGatt g : AppDriver.gatts(B)) {
            assertTrue(shadowOf(g).isClosed());
        }
        assertNotNull(app.fragment("Sensor Graph Fragment"));
        assertEquals("Kitchen", app.title());
        // The last command sent to the opened node is the single byte 6.
        assertEquals("[6]", Arrays.toString(a.commands.get(a.commands.size() - 1)));
        AppDriver.idleFor(5100);
        GridView grid = app.view(R.id.sensor_data_grid);
        // The light tile is compared with the node's own light field instead of a fixed string.
        assertEquals(Arrays.asList("25.1", "42", "1013", "25.0", "600", String.valueOf(a.light)), tiles(grid));
        LineChart chart = app.view(R.id.line_chart);
        assertEquals(Arrays.asList(1), visibleSets(chart));
        assertTrue(chart.getData().getDataSets().get(1).getEntryCount() > 0);
        // Tapping tile 2 switches the chart from set 1 to set 6 and changes the sensor header.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals(Arrays.asList(6), visibleSets(chart));
        assertEquals("ENS210P", text(app.activity.getWindow().getDecorView(), R.id.sensor_name));
        assertEquals("Pressure ( mBar )", text(app.activity.getWindow().getDecorView(), R.id.sensor_parameter));
        // The count taken before back pins the command that back sends to the next slot in the
        // list: [7].
        int before = a.commands.size();
        app.activity.onBackPressed();
        AppDriver.idle();
        assertEquals("[7]", Arrays.toString(a.commands.get(before)));
        DrawerLayout drawer = app.view(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        AppDriver.idleFor(2000);
        // Reopening the graph and then dropping the link shows the disconnected banner; a pause
        // and resume clears it.
        tapRow(app, 0);
        a.disconnect();
        AppDriver.idle();
        assertEquals(View.VISIBLE, app.view(R.id.node_disconnected_text).getVisibility());
        app.controller.pause().resume();
        AppDriver.idle();
        assertEquals(View.GONE, app.view(R.id.node_disconnected_text).getVisibility());
    }

    /** One GATT operation at a time per node: queued commands go out in order, each after the last is answered. */
    @Test
    public void gattOperationsRunOneAtATime() {
        AppDriver app = new AppDriver();
        app.selectNodeScreen();
        SensorNodeStandIn a = app.node(A, "Kitchen");
        AppDriver.idleFor(4000);
        app.row(0).findViewById(R.id.select_node_edit_layout).performClick();
        AppDriver.idle();
        DialogFragment popup = (DialogFragment) app.fragment("Popup Dialog Fragment");
        ((EditText) popup.getDialog().findViewById(R.id.node_popup_rename)).setText("Den");
        // Clearing here leaves only the commands caused by the actions below.
        a.commands.clear();
        View ping = app.row(0).findViewById(R.id.selectnode_ping);
        ping.performClick();
        ping.performClick();
        popup.getDialog().findViewById(R.id.node_popup_update).performClick();
        // Without idling, only one ping has gone out; the second ping and the update wait until it
        // is answered.
        assertEquals(Arrays.asList(4), sent(a));
        AppDriver.idle();
        // After idling, the queue drains in order: 4, 4, then 3 and 1 from the update.
        assertEquals(Arrays.asList(4, 4, 3, 1), sent(a).subList(0, 4));
        assertEquals("Den", a.name);
    }

    /** A write that fails, or that the stack refuses to start, does not stall the node's queue. */
    @Test
    public void failedOrRefusedWriteDoesNotStallTheQueue() {
        AppDriver app = new AppDriver();
        app.selectNodeScreen();
        SensorNodeStandIn a = app.node(A, "Kitchen");
        AppDriver.idleFor(4000);
        BluetoothGatt g = AppDriver.gatts(A).get(0);
        // The first write is refused with a busy result.
        shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        app.activity.pingSensorNode(A);
        shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        final BluetoothGattCallback node = shadowOf(g).getGattCallback();
        // The next write's completion is reported with GATT_WRITE_NOT_PERMITTED.
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                // The original callback is restored first, so only this one write is reported as
                // failed.
                shadowOf(gatt).setGattCallback(node);
                node.onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
            }
        });
        app.activity.pingSensorNode(A);
        AppDriver.idle();
        app.activity.pingSensorNode(A);
        AppDriver.idle();
        // Two counted pings mean the queue kept going after the refused write and the failed one.
        assertEquals(2, a.pings);
    }

    /** RSSI read returns the cached scan value at once; the new value arrives later and shows on the row. */
    @Test
    public void rssiReadReturnsCachedThenBroadcastsNew() {
        AppDriver app = new AppDriver();
        app.selectNodeScreen();
        SensorNodeStandIn a = app.node(A, "Kitchen");
        AppDriver.idleFor(4000);
        // The node's value changes after the scan, so the first read still returns the -60 the
        // scan saw.
        a.rssi = -85;
        assertEquals(-60, app.activity.readRssiStatus(A));
        AppDriver.idle();
        ImageView signal = app.row(0).findViewById(R.id.select_node_rssi);
        // The fresh value shows as the weak-signal icon, and later reads return -85.
        assertEquals(R.drawable.ic_sensor_node_signal_weak, shadowOf(signal.getDrawable()).getCreatedFromResId());
        assertEquals(-85, app.activity.readRssiStatus(A));
    }
}
