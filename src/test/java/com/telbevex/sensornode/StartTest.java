package com.telbevex.sensornode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telbevex.sensornode.fragments.AboutFragment;
import com.telbevex.sensornode.fragments.AppGuideFragment;
import com.telbevex.sensornode.fragments.ProductInfoFragment;
import com.telbevex.sensornode.fragments.SearchNodesFragment;
import com.telbevex.sensornode.fragments.SettingsFragment;
import com.telbevex.sensornode.fragments.SplashScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartTest {

    /**
     * Returns the fragment currently held in the content_main container.
     */
    private static Fragment shown(AppDriver app) {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Lock mode of the start-side drawer.
     */
    private static int lockMode(AppDriver app) {
        return app.<DrawerLayout>view(R.id.drawer_layout).getDrawerLockMode(GravityCompat.START);
    }

    private static void assertNodeListed(AppDriver app) {
        app.selectNodeScreen();
        app.node("AA:BB:CC:DD:EE:01", "Node One");
        // Four seconds of simulated time let the scan find the node.
        AppDriver.idleFor(4000);
        assertEquals(1, app.nodeList().getCount());
    }

    /** Splash with locked drawer, service bound and initialised so scanning lists nodes. */
    @Test
    public void startsOnSplashAndScans() {
        AppDriver app = new AppDriver();
        assertEquals("Example Sensor Node", app.title());
        assertTrue(shown(app) instanceof SplashScreenFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode(app));
        assertNodeListed(app);
    }

    /** With Bluetooth off the app asks to enable it and initialises once answered OK. */
    @Test
    public void bluetoothOffAsksToEnableThenScans() {
        // Started with Bluetooth off, so the first activity started for a result must be the
        // enable request.
        AppDriver app = new AppDriver(true, false);
        Intent ask = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // Turns the adapter on before answering OK, as accepting the request would.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.activity).receiveResult(ask, Activity.RESULT_OK, null);
        AppDriver.idle();
        assertNodeListed(app);
    }

    /** Without permissions they are requested; a denial toasts and finishes. */
    @Test
    public void permissionDenialFinishes() {
        AppDriver app = new AppDriver(false, true);
        // Permissions are requested at start, and the first one asked for must be BLUETOOTH.
        String[] asked = shadowOf(app.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH, asked[0]);
        // Both results are denied, so the activity must show the toast and finish.
        app.activity.onRequestPermissionsResult(1, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please Allow Access to Bluetooth", ShadowToast.getTextOfLatestToast());
        assertTrue(app.activity.isFinishing());
    }

    /** A short drag snaps back; past 40% plays the frames, unlocks and shows skip. */
    @Test
    public void splashSlideRevealsSkip() {
        AppDriver app = new AppDriver();
        View slide = app.view(R.id.sensor_node_slide);
        View skip = app.view(R.id.skip_button);
        // A drag of 20% of the slide width is below the 40% needed, so after 500 ms skip stays
        // hidden and the drawer stays locked.
        AppDriver.drag(slide, slide.getWidth() * 0.2f);
        AppDriver.idleFor(500);
        assertEquals(View.INVISIBLE, skip.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode(app));
        // openSplash completes the slide; the signal animation must end on frame 3, with the
        // drawer unlocked and skip shown.
        app.openSplash();
        ImageView signal = app.view(R.id.anim_signal);
        assertEquals(R.drawable.ic_animate_signal_3,
                shadowOf(signal.getDrawable()).getCreatedFromResId());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode(app));
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        AppDriver.idle();
        assertEquals("Select Node", app.title());
    }

    /** The cover follows the finger and snaps back in a shifted frame; closing stops the animation. */
    @Test
    public void splashCoverTracksDragAndCloseStopsAnimation() {
        AppDriver app = new AppDriver();
        View slide = app.view(R.id.sensor_node_slide);
        View cover = app.view(R.id.foregnd_image);
        ((ViewGroup.MarginLayoutParams) slide.getLayoutParams()).leftMargin = 40;
        // The margin shifts the slide 40 pixels right; relayout and idle first so that the shifted
        // frame is in effect before touching.
        slide.requestLayout();
        AppDriver.idle();
        long t = SystemClock.uptimeMillis();
        // Touch coordinates are local to the slide, so moving from x 10 to 60 is a 50 pixel drag,
        // and the cover must sit at x 50 despite the 40 pixel margin.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 10, 0));
        AppDriver.idleFor(50);
        assertEquals(50f, cover.getX(), 0.5f);
        // Releasing far short of 40% must animate the cover back to 0 within 600 ms.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 10, 0));
        AppDriver.idleFor(600);
        assertEquals(0f, cover.getX(), 0.5f);
        // A drag past 40% starts the reveal, and an immediate drag to 0 closes it. The animation
        // must then stop, leaving skip hidden and the drawer locked.
        AppDriver.drag(slide, slide.getWidth() * 0.6f);
        AppDriver.drag(slide, 0);
        AppDriver.idleFor(500);
        assertEquals(View.INVISIBLE, app.view(R.id.skip_button).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode(app));
    }

    /** Each drawer item opens its screen and title. */
    @Test
    public void drawerItemsOpenScreens() {
        AppDriver app = new AppDriver();
        app.openSplash();
        int[] ids = {R.id.nav_select_node, R.id.nav_product_info, R.id.nav_app_guide,
                R.id.nav_settings, R.id.nav_about};
        String[] titles = {"Select Node", "Product Info", "App Guide", "Settings", "About"};
        Class<?>[] screens = {SearchNodesFragment.class, ProductInfoFragment.class,
                AppGuideFragment.class, SettingsFragment.class, AboutFragment.class};
        // The three arrays are parallel: item i must give title i and fragment class i.
        for (int i = 0; i < ids.length; i++) {
            app.drawerItem(ids[i]);
            assertEquals(titles[i], app.title());
            assertEquals(screens[i], shown(app).getClass());
        }
    }

    /** Back closes the drawer, pops the stack, and exits on a second press within 2 s. */
    @Test
    public void backClosesDrawerPopsAndExits() {
        AppDriver app = new AppDriver();
        app.openSplash();
        app.drawerItem(R.id.nav_product_info);
        DrawerLayout drawer = app.view(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        app.activity.onBackPressed();
        // Closing animates; one second of looper time plus computeScroll lets the drawer settle
        // closed.
        AppDriver.idleFor(1000);
        drawer.computeScroll();
        AppDriver.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Product Info", app.title());
        // Back with the drawer closed pops Product Info and returns to the splash.
        app.activity.onBackPressed();
        AppDriver.idle();
        assertTrue(shown(app) instanceof SplashScreenFragment);
        // At the root, the first back press only shows the exit hint.
        app.activity.onBackPressed();
        assertEquals("Press back again to exit App", ShadowToast.getTextOfLatestToast());
        // After 2.1 s the 2 s window has passed, so the next press counts as a first press again
        // and does not finish; the press right after it does.
        AppDriver.idleFor(2100);
        app.activity.onBackPressed();
        assertFalse(app.activity.isFinishing());
        app.activity.onBackPressed();
        assertTrue(app.activity.isFinishing());
    }
}
