/*
 * Lists what a hosting activity provides to these fragments: action-bar and navigation control,
 * node scanning and connection, and commands and queries sent to a sensor node named by an address
 * string.
 */
package com.telbevex.sensornode.fragments;

public interface IControlCallback {
    /**
     * AppGuideFragment calls only this method, from onResume.
     */
    void setActionbarTitle(String title);
    void setShowDrawerIndicator(boolean show);
    void setHomeBackIndicator(boolean show);
    void showSensorData(String nodeAddress, String nodeName);
    void setRGBLed(String address, int mode);
    void sendCmdStartData(String address, boolean beginTx);
    int readRssiStatus(String address);
    int readSNInfo(String address);
    void pingSensorNode(String address);
    void disconnectSensorNode(String address);
    void renameSensorNode(String address, String newFriendlyName);
    void showPopUp(String nodeName, String nodeAddress, int rgbMode);
    void showSettingsIcon(boolean show);
    void connectSensorNode(String address);
    void disconnectAllNodes();
    void bleScan(boolean enable);
    void showSelectNodes();

}
