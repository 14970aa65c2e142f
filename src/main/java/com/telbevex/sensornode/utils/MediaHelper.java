/*
 * Maps UI states to drawable resource ids: a signal animation frame number, a signal-strength RSSI
 * value, or a Battery state. Each method starts from a fallback drawable and replaces it only when
 * a switch case matches. The methods share no state and can be called in any order.
 */
package com.telbevex.sensornode.utils;

import com.telbevex.sensornode.R;
import com.telbevex.sensornode.enums.Battery;
import com.telbevex.sensornode.enums.RSSI;

public class MediaHelper {

    /**
     * Frames 0 to 2 get their own icons; any other int, including negatives and numbers above 2,
     * falls back to ic_animate_signal_3, which makes it the last frame.
     */
    public static int getAnimImageResource(int animPos) {
        int imageResource = R.drawable.ic_animate_signal_3;
        switch (animPos) {
            case 0:
                imageResource = R.drawable.ic_animate_signal_0;
                break;
            case 1:
                imageResource = R.drawable.ic_animate_signal_1;
                break;
            case 2:
                imageResource = R.drawable.ic_animate_signal_2;
                break;
            default:
                break;
        }
        return imageResource;
    }

    public static int getRssiImageResource(RSSI signalStrength) {
        // RSSI_BAD has no case and keeps this bad-signal icon, as does any other constant without
        // a case. Switching on a null enum throws NullPointerException.
        int imageResource = R.drawable.ic_sensor_node_signal_bad;
        switch (signalStrength) {
            case RSSI_POOR:
                imageResource = R.drawable.ic_sensor_node_signal_weak;
                break;
            case RSSI_GOOD:
                imageResource = R.drawable.ic_sensor_node_signal_good;
                break;
            // RSSI_OK shows the strong icon, while RSSI_GOOD shows the good icon.
            case RSSI_OK:
                imageResource = R.drawable.ic_sensor_node_signal_strong;
                break;
        }
        return imageResource;
    }

    public static int getBatteryImageResource(Battery batteryState) {
        // BATTERY_EMPTY has no case, so it keeps this empty icon. A null batteryState makes the
        // switch throw NullPointerException.
        int imageResource = R.drawable.ic_sensor_node_battery_0;
        switch (batteryState) {
            case BATTERY_LOW:
                imageResource = R.drawable.ic_sensor_node_battery_25;
                break;
            case BATTERY_MID:
                imageResource = R.drawable.ic_sensor_node_battery_50;
                break;
            case BATTERY_HIGH:
                imageResource = R.drawable.ic_sensor_node_battery_75;
                break;
            case BATTERY_FULL:
                imageResource = R.drawable.ic_sensor_node_battery_100;
                break;
            case BATTERY_DISABLED:
                imageResource = R.drawable.ic_sensor_node_battery_disabled;
                break;
            case BATTERY_DRAINING:
                imageResource = R.drawable.ic_sensor_node_battery_draining;
                break;
            case CHARGER_CONNECTED:
                imageResource = R.drawable.ic_sensor_node_battery_charger;
                break;
            // The TC, CC, CV and RESUME charging states all share the 75 percent charging icon.
            // Only BATTERY_CHARGING_EOC uses the full charging icon.
            case BATTERY_CHARGING_TC:
                imageResource = R.drawable.ic_sensor_node_battery_charging75;
                break;
            case BATTERY_CHARGING_CC:
                imageResource = R.drawable.ic_sensor_node_battery_charging75;
                break;
            case BATTERY_CHARGING_CV:
                imageResource = R.drawable.ic_sensor_node_battery_charging75;
                break;
            case BATTERY_CHARGING_EOC:
                imageResource = R.drawable.ic_sensor_node_battery_charging100;
                break;
            case BATTERY_RESUME:
                imageResource = R.drawable.ic_sensor_node_battery_charging75;
                break;
        }
        return imageResource;
    }
}
