/*
 * Opens Settings from the drawer and checks the preference screen end to end. The five list
 * preferences must start at their defaults and the y-axis switch must be on. The test then changes
 * three list preferences through their choice dialogs and toggles the switch. The new values must
 * then appear in the default SharedPreferences under the keys in C.
 */
package com.telbevex.sensornode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SettingsTest {

    /** Settings from the drawer shows the six preferences with defaults and stores changes under the keys in C. */
    @Test
    public void settingsShowDefaultsAndStoreChanges() {
        AppDriver app = new AppDriver();
        app.openSplash();
        app.drawerItem(R.id.nav_settings);
        assertEquals("Settings", app.title());
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) app.fragment("Settings Fragment");
        String[] keys = {C.KEY_PREF_TEMPERATURE, C.KEY_PREF_PRESSURE, C.KEY_PREF_GAS,
                C.KEY_PREF_AMBIENT_LIGHT, C.KEY_PREF_X_AXIS};
        String[] defaults = {"Celsius", "mbar", "eCO2", "Lux", "1"};
        // Expected values after the changes. null marks the temperature and x-axis keys, which the
        // test leaves alone and does not check afterwards.
        String[] changed = {null, "inHg", "eTVOC", "CCT", null};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(defaults[i], ((ListPreference) f.findPreference(keys[i])).getValue());
        }
        SwitchPreferenceCompat yAxis = (SwitchPreferenceCompat) f.findPreference(C.KEY_PREF_Y_AXIS);
        assertTrue(yAxis.isChecked());
        // Adapter positions 1 to 3 must be the pressure, gas and ambient-light preferences,
        // matching keys[1] to keys[3]. Each click opens a choice dialog, and clicking its item at
        // index 1 selects the second option.
        for (int i = 1; i <= 3; i++) {
            f.getListView().findViewHolderForAdapterPosition(i).itemView.performClick();
            AppDriver.idle();
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            list.performItemClick(list.getChildAt(1), 1, 1);
            AppDriver.idle();
        }
        // Position 5 is the y-axis switch; one click turns it from on to off.
        f.getListView().findViewHolderForAdapterPosition(5).itemView.performClick();
        AppDriver.idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.activity);
        for (int i = 1; i <= 3; i++) {
            assertEquals(changed[i], prefs.getString(keys[i], null));
        }
        // The fallback is true, so only a stored false passes.
        assertFalse(prefs.getBoolean(C.KEY_PREF_Y_AXIS, true));
    }
}
