package com.telbevex.sensornode;

public class C {

    /**
     * Marker value meaning an RSSI reading is unavailable.
     */
    public static final int BLE_RSSI_UNAVAILABLE = 0;
    /**
     * Marker value meaning a battery reading is unavailable.
     */
    public static final int BLE_BATTERY_UNAVAILABLE = 255;

    /**
     * Key strings; renaming one stops matching values already stored under the old name.
     */
    public static final String KEY_SHOW_ABOUT = "showAbout";

    public static final String KEY_PREF_X_AXIS = "pref_x_axis";
    public static final String KEY_PREF_Y_AXIS = "pref_y_axis";

    public static final String KEY_PREF_GAS = "pref_gas";
    public static final String KEY_PREF_PRESSURE = "pref_pressure";
    public static final String KEY_PREF_TEMPERATURE = "pref_temperature";
    public static final String KEY_PREF_AMBIENT_LIGHT = "pref_ambient_light";

}
