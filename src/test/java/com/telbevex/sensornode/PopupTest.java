/*
 * Tests the node popup opened from a row's edit area. It shows the current name, pings, renames,
 * sets the LED mode and re-reads info, sends only what changed, cuts names to 18 UTF-8 bytes, and
 * lets discovery go on after it closes. start lists one node, open shows the popup, update fills
 * it, clears the node's command log and presses Update, and command finds a sent command by its
 * code.
 */
package com.telbevex.sensornode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevex.sensornode.stubs.SensorNodeStandIn;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PopupTest {
    private static final String POPUP = "Popup Dialog Fragment";

    private AppDriver app;
    private SensorNodeStandIn node;

    private DialogFragment open() {
        app.row(0).findViewById(R.id.select_node_edit_layout).performClick();
        AppDriver.idle();
        return (DialogFragment) app.fragment(POPUP);
    }

    private void update(String name, String mode) {
        DialogFragment popup = open();
        ((EditText) popup.getDialog().findViewById(R.id.node_popup_rename)).setText(name);
        // Passing false keeps AutoCompleteTextView from filtering its dropdown on the new text.
        if (mode != null) {
            ((AutoCompleteTextView) popup.getDialog().findViewById(R.id.android_material_design_spinner)).setText(mode, false);
        }
        node.commands.clear();
        popup.getDialog().findViewById(R.id.node_popup_update).performClick();
        AppDriver.idle();
    }

    /**
     * Returns the first command whose first byte equals code, or null if none was sent.
     */
    private byte[] command(int code) {
        for (byte[] c : node.commands) {
            if (c[0] == code) {
                return c;
            }
        }
        return null;
    }

    private void start() {
        app = new AppDriver();
        app.selectNodeScreen();
        node = app.node("AA:BB:CC:DD:EE:01", "Kitchen");
        AppDriver.idleFor(4000);
    }

    /** The popup shows the name, renames, sets a changed LED mode, re-reads info, closes; its ping pings. */
    @Test
    public void popupRenamesSetsModeAndPings() {
        start();
        DialogFragment popup = open();
        assertEquals("Kitchen", ((TextView) popup.getDialog().findViewById(R.id.node_popup_curname)).getText().toString());
        popup.getDialog().findViewById(R.id.node_popup_ping).performClick();
        AppDriver.idle();
        assertEquals(1, node.pings);
        // Ping leaves the popup open.
        assertTrue(popup.getDialog().isShowing());
        popup.dismiss();
        AppDriver.idle();
        update("Garage", "Rainbow");
        assertEquals("Garage", node.name);
        assertEquals(0x01, node.commands.get(node.commands.size() - 1)[0]);
        // Update removes the popup fragment.
        assertNull(app.fragment(POPUP));
        assertEquals(3, node.rgbMode);
    }

    /** Update rules: empty name and unchanged mode send nothing; names are cut at 18 UTF-8 bytes. */
    @Test
    public void updateSendsOnlyWhatChangedAndCutsNames() {
        start();
        update("", null);
        // With an empty name and no mode change, the first command is 0x01, and neither 0x03 nor
        // 0x08 goes out.
        assertEquals(0x01, node.commands.get(0)[0]);
        assertNull(command(0x03));
        assertNull(command(0x08));
        assertEquals("Kitchen", node.name);
        update("ABCDEFGHIJKLMNOPQRST", null);
        // Twenty ASCII letters give a 20-byte command: the code, a length of 18, then the first 18
        // letters.
        byte[] expected = new byte[20];
        expected[0] = 0x03;
        expected[1] = 18;
        System.arraycopy("ABCDEFGHIJKLMNOPQR".getBytes(StandardCharsets.US_ASCII), 0, expected, 2, 18);
        assertArrayEquals(expected, command(0x03));
        assertNull(command(0x08));
        // Each of these ten characters takes two UTF-8 bytes, 20 in all. Eighteen bytes hold
        // exactly nine of them, so the stored name loses the last one.
        update("\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u00df\u00e9\u00e8\u00e0", null);
        assertEquals(18, command(0x03)[1]);
        assertEquals("\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u00df\u00e9\u00e8", node.name);
    }

    /** Discovery resumes once the popup closes, by Update or by back. */
    @Test
    public void nodesAppearingAfterThePopupAreListed() {
        start();
        update("", null);
        // Update closed the popup, so the node added after it appears within 7000 ms.
        app.node("AA:BB:CC:DD:EE:02", "Hall");
        AppDriver.idleFor(7000);
        assertEquals(2, app.nodeList().getCount());
        // Cancel closes the popup as back would, and discovery picks up the third node too.
        open().getDialog().cancel();
        AppDriver.idle();
        app.node("AA:BB:CC:DD:EE:03", "Attic");
        AppDriver.idleFor(7000);
        assertEquals(3, app.nodeList().getCount());
    }
}
