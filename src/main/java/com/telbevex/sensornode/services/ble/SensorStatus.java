/*
 * Builds a one-byte status word from five on/off flags, each held as either zero or its own bit
 * (bit 0 paired up to bit 4 alert); the setters change single flags and getStatus merges them.
 */
package com.telbevex.sensornode.services.ble;

public class SensorStatus {

    private int paired              = 0b00000000;
    private int ping                = 0b00000000;
    private int recording           = 0b00000000;
    /**
     * The LED bit starts set, so a fresh instance reports 0b00001000 (8) until setLed(false) is
     * called.
     */
    private int led                 = 0b00001000;
    private int alert               = 0b00000000;

    public void setPaired(boolean paired) {
        if (paired)
            this.paired = 0b00000001;
        else
            this.paired = 0b00000000;
    }

    public void setPing(boolean ping) {
        if (ping)
            this.ping = 0b00000010;
        else
            this.ping = 0b00000000;
    }

    public void setRecording(boolean recording) {
        if (recording)
            this.recording = 0b00000100;
        else
            this.recording = 0b00000000;
    }

    public void setLed(boolean led) {
        if (led)
            this.led = 0b00001000;
        else
            this.led = 0b00000000;
    }

    public void setAlert(boolean alert) {
        if (alert)
            this.alert = 0b00010000;
        else
            this.alert = 0b00000000;
    }

    public int getStatus(){
        // XOR works as OR here because each field is either zero or a bit no other field uses. For
        // example, paired and LED on gives 0b00001 ^ 0b01000 = 0b01001 = 9.
        return this.paired ^ this.ping ^ this.recording ^ this.led ^ this.alert;
    }

}
