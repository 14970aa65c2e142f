/*
 * Starts MainActivity under Robolectric with the chosen permissions and Bluetooth state, and gives
 * tests one object to act through. Tests build an AppDriver first and run openSplash before using
 * the drawer or the skip button. They call idle or idleFor after each action so that work the app
 * posted on the main looper actually runs. Helpers create in-range nodes, list the GATT
 * connections the app opened, find views and fragments, send drags, and lay out the node list so
 * rows can be built.
 */
package com.telbevex.sensornode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevex.sensornode.stubs.SensorNodeStandIn;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the app as a user would and drives it through its own screens. */
class AppDriver {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    AppDriver() {
        this(true, true);
    }

    AppDriver(boolean permissions, boolean bluetoothOn) {
        // Permissions and adapter state are set before setup(), which runs the activity through
        // create, start and resume, so both are already in place then.
        if (permissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due; tests use it for
     * scan and stream delays such as 4000 ms.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    SensorNodeStandIn node(String address, String name) {
        // The node is brought in range before it is returned, so a later idleFor lets the app's
        // scan list it.
        SensorNodeStandIn node = new SensorNodeStandIn(activity, address, name, -60, 80, 1);
        node.comeInRange();
        return node;
    }

    /** The connections that the app opened to a node, oldest first. */
    static List<BluetoothGatt> gatts(String address) {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
    }

    String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Drags a view horizontally by dx pixels, from its left edge. */
    static void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The moves go half way and then all the way, 50 ms apart, all at y=10.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx / 2, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    /** Slides the splash cover open and waits for the signal frames. */
    void openSplash() {
        View slide = view(R.id.sensor_node_slide);
        // For a 360-pixel-wide slide, dx is 216, so the moves reach x=118 and then x=226.
        drag(slide, slide.getWidth() * 0.6f);
        idleFor(500);
    }

    void drawerItem(int id) {
        NavigationView nav = view(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** From the splash screen to Select Node, through the skip button. */
    void selectNodeScreen() {
        openSplash();
        view(R.id.skip_button).performClick();
        idle();
    }

    ListView nodeList() {
        ListView list = view(R.id.search_nodes_listview);
        // Exact 360 by 640 pixel specs match the test qualifier at mdpi, where one dp is one
        // pixel, and give the list a size so it can lay out its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        return list;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    View row(int position) {
        ListView list = nodeList();
        // A null convertView makes the adapter build a new row instead of reusing one that is on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }
}
