/*
 * Exercises the Select Node screen with simulated sensor nodes. Scanned nodes appear as rows
 * showing name, address, signal and battery icons and a ping button. Nodes that go out of range,
 * or stay unseen for a scan period, are removed unless connected. Pinging and disconnecting act
 * only on the addressed node, and leaving the screen or losing the link closes the GATT
 * connections. AppDriver.idleFor advances time so that scanning and connecting run, and shadows
 * expose drawables, GATT state and scan callbacks.
 */
package com.telbevex.sensornode;

import static com.telbevex.sensornode.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.view.View;
import android.widget.ImageView;

import com.telbevex.sensornode.stubs.SensorNodeStandIn;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SelectNodeTest {
    /**
     * The tests expect rows in the order the nodes were added, so A is row 0 and B is row 1.
     */
    private static final String A = "AA:BB:CC:DD:EE:01";
    private static final String B = "AA:BB:CC:DD:EE:02";

    /**
     * Returns the resource id the image's drawable was created from, so icons can be compared with
     * R.drawable ids.
     */
    private static int icon(View row, int id) {
        ImageView v = row.findViewById(id);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * True only if at least one GATT connection exists for the address and every one of them is
     * closed. With no connection at all it returns false, so a node that never connected does not
     * pass.
     */
    private static boolean closed(String address) {
        boolean all = !AppDriver.gatts(address).isEmpty();
        for (BluetoothGatt g : AppDriver.gatts(address)) {
            all &= shadowOf(g).isClosed();
        }
        return all;
    }

    /** Rows show name, address, signal, connection, battery; lost nodes go; leaving disconnects. */
    @Test
    public void listsConnectsAndDropsNodes() {
        AppDriver app = new AppDriver();
        app.selectNodeScreen();
        app.node(A, "Kitchen");
        // An empty name makes the row show the unknown_device string instead.
        SensorNodeStandIn b = app.node(B, "");
        AppDriver.idleFor(4000);
        assertEquals(2, app.nodeList().getCount());
        View row = app.row(0);
        assertEquals("Kitchen", text(row, R.id.selectnode_name));
        assertEquals(A, text(row, R.id.selectnode_address));
        assertEquals(R.drawable.ic_sensor_node_signal_good, icon(row, R.id.select_node_rssi));
        assertEquals(View.VISIBLE, row.findViewById(R.id.selectnode_ping).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.selectnode_progress).getVisibility());
        assertEquals(R.drawable.ic_sensor_node_battery_75, icon(row, R.id.select_node_battery));
        assertEquals(app.activity.getString(R.string.unknown_device), text(app.row(1), R.id.selectnode_name));
        // Once B leaves range and 9 s pass, its row must be gone while the connected A stays.
        b.goOutOfRange();
        AppDriver.idleFor(9000);
        assertEquals(1, app.nodeList().getCount());
        assertEquals(A, text(app.row(0), R.id.selectnode_address));
        // Switching to another screen must close A's connection.
        app.drawerItem(R.id.nav_product_info);
        assertTrue(closed(A));
    }

    /** A row's ping button pings that node only. */
    @Test
    public void pingButtonPingsItsNode() {
        AppDriver app = new AppDriver();
        app.selectNodeScreen();
        SensorNodeStandIn a = app.node(A, "Kitchen");
        SensorNodeStandIn b = app.node(B, "Hall");
        AppDriver.idleFor(4000);
        app.row(1).findViewById(R.id.selectnode_ping).performClick();
        AppDriver.idle();
        assertEquals(0, a.pings);
        assertEquals(1, b.pings);
    }

    /** Scan periods: a seen device is listed; unseen for a period it goes unless connected. */
    @Test
    public void scanPeriodKeepsOnlyConnectedUnseenDevices() {
        AppDriver app = new AppDriver();
        app.selectNodeScreen();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        new SensorNodeStandIn(app.activity, A, "Kept", -60, 80, 1);
        BluetoothDevice kept = adapter.getRemoteDevice(A);
        BluetoothDevice gone = adapter.getRemoteDevice(B);
        // Reports both devices to each registered scan callback, looping over a copy of the list
        // so that changes to the registrations during the loop do not affect it.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(kept, -60, new byte[0]);
            cb.onLeScan(gone, -60, new byte[0]);
        }
        AppDriver.idle();
        assertEquals(2, app.nodeList().getCount());
        // After a scan period without new sightings, the unconnected B is dropped and A is kept.
        AppDriver.idleFor(7000);
        assertEquals(1, app.nodeList().getCount());
        assertEquals(A, text(app.row(0), R.id.selectnode_address));
    }

    /** Disconnecting one node through the service closes only its connection; a dropped link is closed too. */
    @Test
    public void disconnectOneKeepsTheOthers() {
        AppDriver app = new AppDriver();
        app.selectNodeScreen();
        app.node(A, "Kitchen");
        SensorNodeStandIn b = app.node(B, "Hall");
        AppDriver.idleFor(4000);
        // Disconnecting A and pinging B in the same step checks that the disconnect leaves B's
        // connection working.
        app.activity.disconnectSensorNode(A);
        app.activity.pingSensorNode(B);
        AppDriver.idle();
        assertTrue(closed(A));
        assertEquals(1, b.pings);
        BluetoothGatt g = AppDriver.gatts(B).get(0);
        // Simulates B's link dropping by calling its GATT callback with a disconnected state and a
        // non-zero status; the app must then close that connection too.
        shadowOf(g).getGattCallback().onConnectionStateChange(g, 8, BluetoothProfile.STATE_DISCONNECTED);
        AppDriver.idle();
        assertTrue(closed(B));
    }
}
