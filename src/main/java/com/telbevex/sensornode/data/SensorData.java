/*
 * Holds one set of readings from the board and fills them from a BLE characteristic in one of two
 * layouts. The short layout is 10 bytes: light level, colour temperature, pressure, eCO2 and TVOC.
 * The long layout adds board temperature, compensated temperature and compensated humidity, for 16
 * bytes. As a Parcelable it writes and reads its nine fields in one fixed order. The decoders
 * never set the timestamp, so it changes only through setTime or unparcelling.
 */
package com.telbevex.sensornode.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents the sensor data that is streamed by the board.
 */
public class SensorData implements Parcelable {

    private int pressure;
    private int eCo2;
    private int tvoc;
    private int cct;
    private int lightLevel;
    private int compTemperature;
    private int compHumidity;
    private int boardTemperature;
    private long timeStamp;

    public SensorData(){}

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the private Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pressure);
        dest.writeInt(this.eCo2);
        dest.writeInt(this.tvoc);
        dest.writeInt(this.cct);
        dest.writeInt(this.lightLevel);
        dest.writeInt(this.compTemperature);
        dest.writeInt(this.compHumidity);
        dest.writeInt(this.boardTemperature);
        dest.writeLong(this.timeStamp);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Reordering only one side
     * shifts every later value into the wrong field.
     */
    private SensorData(Parcel in) {
        this.pressure = in.readInt();
        this.eCo2 = in.readInt();
        this.tvoc = in.readInt();
        this.cct = in.readInt();
        this.lightLevel = in.readInt();
        this.compTemperature = in.readInt();
        this.compHumidity = in.readInt();
        this.boardTemperature = in.readInt();
        this.timeStamp = in.readLong();
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds the object from a
     * Parcel.
     */
    public static final Parcelable.Creator<SensorData> CREATOR = new Parcelable.Creator<SensorData>() {
        @Override
        public SensorData createFromParcel(Parcel source) {
            return new SensorData(source);
        }

        @Override
        public SensorData[] newArray(int size) {
            return new SensorData[size];
        }
    };

    /**
     * Reads little-endian fields at offsets 0, 4, 6, 8 and 8+2. A value shorter than 10 bytes
     * makes getIntValue return null, and unboxing that null into an int field throws
     * NullPointerException.
     */
    public void decode1sDataFromBLE(BluetoothGattCharacteristic characteristic){
        int offset = 0;
        // The 32-bit read shifted right by 8 drops byte 0 and keeps bytes 1 to 3. For example, the
        // bytes 00 10 27 00 read as 0x00271000, which becomes 0x2710, or 10000.
        lightLevel = (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset) >> 8);
        offset += 4;
        cct = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;
        pressure = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;
        eCo2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;
        tvoc = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
    }

    /**
     * Uses the same first 10 bytes as decode1sDataFromBLE and then reads three more 16-bit fields,
     * so it needs 16 bytes.
     */
    public void decode5sDataFromBLE(BluetoothGattCharacteristic characteristic){
        int offset = 0;
        lightLevel = (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset) >> 8);
        offset += 4;
        cct = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;
        pressure = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;
        eCo2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;
        tvoc = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;
        // This is the only signed read, so the bytes FF FF give -1 rather than 65535.
        boardTemperature = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
        offset += 2;
        compTemperature = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        offset += 2;
        compHumidity = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public int geteCo2() {
        return eCo2;
    }

    public void seteCo2(int eCo2) {
        this.eCo2 = eCo2;
    }

    public int getTvoc() {
        return tvoc;
    }

    public void setTvoc(int tvoc) {
        this.tvoc = tvoc;
    }

    public int getCct() {
        return cct;
    }

    public void setCct(int cct) {
        this.cct = cct;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public void setLightLevel(int lightLevel) {
        this.lightLevel = lightLevel;
    }

    public int getCompTemperature() {
        return compTemperature;
    }

    public void setCompTemperature(int compTemperature) {
        this.compTemperature = compTemperature;
    }

    public int getCompHumidity() {
        return compHumidity;
    }

    public void setCompHumidity(int compHumidity) {
        this.compHumidity = compHumidity;
    }

    public int getBoardTemperature() {
        return boardTemperature;
    }

    public void setBoardTemperature(int boardTemperature) {
        this.boardTemperature = boardTemperature;
    }

    public long getTime() {
        return timeStamp;
    }

    public void setTime(long timeStamp) {
        this.timeStamp = timeStamp;
    }

}
