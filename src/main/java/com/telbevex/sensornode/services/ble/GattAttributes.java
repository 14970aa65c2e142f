/*
 * UUID strings for the sensor node's GATT service and its notify and write characteristics;
 * SN_CHARACTERISTIC_CONFIG is the standard Bluetooth Client Characteristic Configuration
 * descriptor, which is written to turn notifications on.
 */
package com.telbevex.sensornode.services.ble;

public class GattAttributes {

    public final static String SERVICE_SENSOR_NODE = "c97433f0-be8f-4dc8-b6f0-5343e6100eb4";

    public static final String SN_NOTIFY_READ_DATA = "c97433f1-be8f-4dc8-b6f0-5343e6100eb4";

    public static final String SN_WRITE_DATA = "c97433f2-be8f-4dc8-b6f0-5343e6100eb4";

    public static final String SN_WRITE_SERVICE_DATA= "c97433f3-be8f-4dc8-b6f0-5343e6100eb4";

    public static String SN_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

}
