/*
 * Turns raw integer sensor readings into temperature and pressure units, and buckets RSSI and
 * battery bytes into enums. The converters chain together, so a raw ENS210 value goes to kelvin,
 * then Celsius, then Fahrenheit. The methods are stateless.
 */
package com.telbevex.sensornode.utils;

import com.telbevex.sensornode.enums.Battery;
import com.telbevex.sensornode.enums.RSSI;

/**
 * Helper class for converting data units
 */

public class UnitHelper {

    public static float celsiusToFahrenheit(float celsiusTemperature) {
        return (celsiusTemperature * 1.8f) + 32f;
    }

    public static float kelvinToFahrenheit(float kelvinTemperature) {
        return celsiusToFahrenheit(kelvinToCelsius(kelvinTemperature));
    }

    public static float kelvinToCelsius(float kelvinTemperature) {
        return kelvinTemperature - 273.15f;
    }

    public static float as6200ToFahrenheit(int i_temperature) {
        return celsiusToFahrenheit(as6200ToCelsius(i_temperature));
    }

    public static float as6200ToCelsius(int i_temperature) {
        // One count is 1/16 °C, so a raw value of 400 gives 25.0 °C.
        return 0.0625f * i_temperature;
    }

    public static float ens210ToFahrenheit(int i_temperature) {
        return kelvinToFahrenheit(ens210ToKelvin(i_temperature));
    }

    public static float ens210ToCelsius(int i_temperature) {
        return kelvinToCelsius(ens210ToKelvin(i_temperature));
    }

    public static float ens210ToKelvin(int i_temperature) {
        // One count is 1/64 K, so 19082 / 64 gives 298.16 K, which is about 25.0 °C.
        return i_temperature / 64f;
    }

    public static float pressureTomBar(int i_pressure) {
        // One count is 1/32 mBar, so 32416 gives 1013 mBar.
        return i_pressure / 32f;
    }

    public static float pressureToinHg(int i_pressure) {
        // Convert mBar to inHg
        return pressureTomBar(i_pressure) * 0.029529983f;
    }

    public static float rangeToFahrenheit(float celsiusRange) {
        // A span of temperatures has no +32 offset, so a 10 °C range becomes 18 °F.
        return celsiusRange * 1.8f;
    }

    /**
     * Bands: below -95 is BAD, -95 to -81 is POOR, -80 to -71 is OK, and -70 or higher is GOOD.
     * For example, -85 gives POOR.
     */
    public static RSSI getRssiEnum(int signalStrength) {
        if (signalStrength < -95)
            return RSSI.RSSI_BAD;
        if (signalStrength < -80)
            return RSSI.RSSI_POOR;
        if (signalStrength < -70)
            return RSSI.RSSI_OK;
        return RSSI.RSSI_GOOD;
    }

    public static Battery getBatteryEnum(Integer batteryState) {

        // The mask drops the top bit and leaves 0 to 127, so 0x80 | 60 is read as 60 (MID). A null
        // Integer throws NullPointerException when unboxed.
        int bv = batteryState & 0x7f;
        Battery result;

        if (bv > 100) {  // Advanced battery info
            // This default covers 109 to 127, which have no case. Values 101 to 108 are status
            // codes, not percentages.
            result = Battery.BATTERY_DISABLED;

            switch (bv) {
                case 101:
                    result = Battery.BATTERY_DISABLED;
                    break;
                case 102:
                    result = Battery.BATTERY_DRAINING;
                    break;
                case 103:
                    result = Battery.CHARGER_CONNECTED;
                    break;
                case 104:
                    result = Battery.BATTERY_CHARGING_TC;
                    break;
                case 105:
                    result = Battery.BATTERY_CHARGING_CC;
                    break;
                case 106:
                    result = Battery.BATTERY_CHARGING_CV;
                    break;
                case 107:
                    result = Battery.BATTERY_CHARGING_EOC;
                    break;
                case 108:
                    result = Battery.BATTERY_RESUME;
                    break;
            }
        } else if (bv > 90) {
            // Values from 91 to 100 all count as full.
            result = Battery.BATTERY_FULL;
        } else if (bv >= 75) {
            result = Battery.BATTERY_HIGH;
        } else if (bv >= 50) {
            result = Battery.BATTERY_MID;
        } else if (bv >= 25) {
            result = Battery.BATTERY_LOW;
        } else {
            result = Battery.BATTERY_EMPTY;
        }

        return result;
    }
}
