/*
 * Thirteen battery and charger states with no fields or methods. Their ordinals follow declaration
 * order, from BATTERY_EMPTY at 0 to BATTERY_RESUME at 12.
 */
package com.telbevex.sensornode.enums;

public enum Battery {
    BATTERY_EMPTY,
    BATTERY_LOW,
    BATTERY_MID,
    BATTERY_HIGH,
    BATTERY_FULL,
    BATTERY_DISABLED,
    BATTERY_DRAINING,
    CHARGER_CONNECTED,
    BATTERY_CHARGING_TC,
    BATTERY_CHARGING_CC,
    BATTERY_CHARGING_CV,
    BATTERY_CHARGING_EOC,
    BATTERY_RESUME
}
