/*
 * Four signal levels whose ordinals run from RSSI_BAD at 0 to RSSI_GOOD at 3.
 */
package com.telbevex.sensornode.enums;

public enum RSSI {
    RSSI_BAD,
    RSSI_POOR,
    RSSI_OK,
    RSSI_GOOD
}
