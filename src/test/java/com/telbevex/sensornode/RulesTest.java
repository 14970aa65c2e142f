/*
 * Checks the app's conversion rules under Robolectric. It covers decoding of the two BLE report
 * layouts into SensorData and their round trip through a Parcel, UnitHelper's temperature,
 * pressure, RSSI and battery conversions, and MediaHelper's choice of drawable for each RSSI
 * grade, battery state and splash animation frame. Each test feeds fixed inputs and compares them
 * with hand-listed expected outputs. The icon tables in picksIcons are indexed by enum ordinal, so
 * they follow the enums' declaration order.
 */
package com.telbevex.sensornode;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Parcel;

import com.telbevex.sensornode.data.SensorData;
import com.telbevex.sensornode.enums.Battery;
import com.telbevex.sensornode.enums.RSSI;
import com.telbevex.sensornode.utils.MediaHelper;
import com.telbevex.sensornode.utils.UnitHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Wraps bytes in a new characteristic with a random UUID and zero properties and permissions,
     * giving the decoders a value to read.
     */
    private static BluetoothGattCharacteristic value(byte[] bytes) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        ch.setValue(bytes);
        return ch;
    }

    /** SensorData reads the 12-byte 1 s and the 18-byte 5 s report layouts. */
    @Test
    public void decodesBothReportLayouts() {
        // Builds one little-endian buffer for both layouts. The int puts 0x09 in byte 0 and the
        // light level 0x012345 in bytes 1 to 3, followed by seven 16-bit fields. The 1 s report
        // uses the first 12 bytes (CCT, pressure, eCO2, TVOC); the 5 s report uses all 18, adding
        // board temperature, compensated temperature and humidity.
        ByteBuffer b = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        // 50000, 40000 and 45000 are stored as negative shorts. Expecting them back as 50000 and
        // so on checks that the decoders read those fields as unsigned 16-bit values, while the
        // expected -10 checks that board temperature is read as signed.
        b.putInt(0x09 | 0x012345 << 8).putShort((short) 50000).putShort((short) 32416)
                .putShort((short) 600).putShort((short) 40000).putShort((short) -10)
                .putShort((short) 19085).putShort((short) 45000);
        SensorData one = new SensorData();
        one.decode1sDataFromBLE(value(Arrays.copyOf(b.array(), 12)));
        // Only byte 0 differs between the two reports, 0x09 for the 1 s one and 0x0A for the 5 s
        // one, before all 18 bytes go to the 5 s decoder.
        b.put(0, (byte) 0x0A);
        SensorData five = new SensorData();
        five.decode5sDataFromBLE(value(b.array()));
        for (SensorData d : new SensorData[] {one, five}) {
            assertEquals(0x012345, d.getLightLevel());
            assertEquals(50000, d.getCct());
            assertEquals(32416, d.getPressure());
            assertEquals(600, d.geteCo2());
            assertEquals(40000, d.getTvoc());
        }
        assertEquals(-10, five.getBoardTemperature());
        assertEquals(19085, five.getCompTemperature());
        assertEquals(45000, five.getCompHumidity());
        five.setTime(61000);
        // The parcel must be rewound to position 0 after writing, or createFromParcel would start
        // reading at its end.
        Parcel parcel = Parcel.obtain();
        five.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SensorData copy = SensorData.CREATOR.createFromParcel(parcel);
        assertEquals(45000, copy.getCompHumidity());
        assertEquals(61000, copy.getTime());
    }

    /** UnitHelper converts raw temperatures and pressure to the display units. */
    @Test
    public void convertsUnits() {
        // Expected pairs: raw AS6200 400 is 25 °C and 77 °F, raw ENS210 19085 is about 25.05 °C
        // and 77.09 °F, and raw pressure 32416 is 1013 mbar and about 29.91 inHg. -40 is the one
        // value where Celsius and Fahrenheit agree.
        assertEquals(25.0f, UnitHelper.as6200ToCelsius(400), 1e-4f);
        assertEquals(77.0f, UnitHelper.as6200ToFahrenheit(400), 1e-3f);
        assertEquals(25.05f, UnitHelper.ens210ToCelsius(19085), 0.01f);
        assertEquals(77.09f, UnitHelper.ens210ToFahrenheit(19085), 0.01f);
        assertEquals(1013.0f, UnitHelper.pressureTomBar(32416), 1e-3f);
        assertEquals(29.91f, UnitHelper.pressureToinHg(32416), 0.01f);
        assertEquals(-40f, UnitHelper.celsiusToFahrenheit(-40f), 1e-3f);
    }

    /** RSSI thresholds are strict; battery ignores bit 7 and maps status codes and levels. */
    @Test
    public void gradesSignalAndBattery() {
        // Each pair lies one unit either side of a grade boundary. -95 is still POOR but -96 is
        // BAD, -80 is OK but -81 POOR, and -70 is GOOD but -71 OK, so moving any boundary by one
        // fails here.
        int[] rssi = {-95, -96, -80, -81, -70, -71};
        RSSI[] grades = {RSSI.RSSI_POOR, RSSI.RSSI_BAD, RSSI.RSSI_OK, RSSI.RSSI_POOR,
                RSSI.RSSI_GOOD, RSSI.RSSI_OK};
        for (int i = 0; i < rssi.length; i++) {
            assertEquals("rssi " + rssi[i], grades[i], UnitHelper.getRssiEnum(rssi[i]));
        }
        // 0xE6 has bit 7 set; with that bit ignored it is 0x66, which is 102, so it expects
        // DRAINING like 102 itself. 101 to 109 are status codes, and below them each pair
        // straddles a level boundary: 90/91, 74/75, 49/50 and 24/25.
        int[] level = {0xE6, 101, 102, 103, 104, 105, 106, 107, 108, 109, 91, 90, 75, 74, 50,
                49, 25, 24};
        Battery[] states = {Battery.BATTERY_DRAINING, Battery.BATTERY_DISABLED,
                Battery.BATTERY_DRAINING, Battery.CHARGER_CONNECTED, Battery.BATTERY_CHARGING_TC,
                Battery.BATTERY_CHARGING_CC, Battery.BATTERY_CHARGING_CV,
                Battery.BATTERY_CHARGING_EOC, Battery.BATTERY_RESUME, Battery.BATTERY_DISABLED,
                Battery.BATTERY_FULL, Battery.BATTERY_HIGH, Battery.BATTERY_HIGH,
                Battery.BATTERY_MID, Battery.BATTERY_MID, Battery.BATTERY_LOW, Battery.BATTERY_LOW,
                Battery.BATTERY_EMPTY};
        for (int i = 0; i < level.length; i++) {
            assertEquals("battery " + level[i], states[i], UnitHelper.getBatteryEnum(level[i]));
        }
    }

    /** MediaHelper picks the signal, battery and splash animation icons. */
    @Test
    public void picksIcons() {
        // Indexed by RSSI ordinal, so the icons must be listed in the enum's declaration order;
        // adding or reordering a constant needs a matching change here.
        int[] signal = {R.drawable.ic_sensor_node_signal_bad, R.drawable.ic_sensor_node_signal_weak,
                R.drawable.ic_sensor_node_signal_strong, R.drawable.ic_sensor_node_signal_good};
        for (RSSI r : RSSI.values()) {
            assertEquals(r.name(), signal[r.ordinal()], MediaHelper.getRssiImageResource(r));
        }
        int c75 = R.drawable.ic_sensor_node_battery_charging75;
        // Thirteen icons, one per Battery constant in declaration order. charging75 is expected
        // for four of the states.
        int[] battery = {R.drawable.ic_sensor_node_battery_0, R.drawable.ic_sensor_node_battery_25,
                R.drawable.ic_sensor_node_battery_50, R.drawable.ic_sensor_node_battery_75,
                R.drawable.ic_sensor_node_battery_100, R.drawable.ic_sensor_node_battery_disabled,
                R.drawable.ic_sensor_node_battery_draining, R.drawable.ic_sensor_node_battery_charger,
                c75, c75, c75, R.drawable.ic_sensor_node_battery_charging100, c75};
        for (Battery s : Battery.values()) {
            assertEquals(s.name(), battery[s.ordinal()], MediaHelper.getBatteryImageResource(s));
        }
        int[] frames = {R.drawable.ic_animate_signal_0, R.drawable.ic_animate_signal_1,
                R.drawable.ic_animate_signal_2, R.drawable.ic_animate_signal_3,
                R.drawable.ic_animate_signal_3};
        // Position -1 expects the same last frame as position 3.
        int[] positions = {0, 1, 2, 3, -1};
        for (int i = 0; i < frames.length; i++) {
            assertEquals(frames[i], MediaHelper.getAnimImageResource(positions[i]));
        }
    }
}
