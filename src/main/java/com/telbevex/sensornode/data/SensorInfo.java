/*
 * A mutable holder of descriptive data for one sensor: a name, string arrays for features,
 * electrical parameters, applications and package details, and an image. Setters store the array
 * references they receive, and getters return those same references, so later changes to an array
 * are seen through both.
 */
package com.telbevex.sensornode.data;

import android.graphics.drawable.Drawable;

public class SensorInfo {

    private String mSensorName;
    private String [] mSensorFeatures;
    private String [] mSensorElectricalParameters;
    private String [] mSensorApplications;
    private String [] mPackageInfo;
    private Drawable mSensorImage;
    private String mSensorDescription;

    /**
     * Only the name is set here, and the arrays and image stay null until their setters are
     * called.
     */
    public SensorInfo(String name){
        mSensorName = name;
    }
    public String getSensorName() {
        return mSensorName;
    }

    public void setSensorName(String mSensorName) {
        this.mSensorName = mSensorName;
    }

    public String[] getSensorFeatures() {
        return mSensorFeatures;
    }

    public void setSensorFeatures(String [] mSensorFeature) {
        this.mSensorFeatures = mSensorFeature;
    }

    public String[] getSensorElectricalParameters() {
        return mSensorElectricalParameters;
    }

    public void setSensorElectricalParameters(String [] mSensorElectricalParameters) {
        this.mSensorElectricalParameters = mSensorElectricalParameters;
    }

    public String [] getSensorApplications() {
        return mSensorApplications;
    }

    public void setSensorApplications(String [] mSensorApplications) {
        this.mSensorApplications = mSensorApplications;
    }

    /**
     * Returns the mPackageInfo field, which setSensorPackageInfo fills.
     */
    public String [] getSensorPackageInfo() {
        return mPackageInfo;
    }

    public void setSensorPackageInfo(String [] mPackage) {
        this.mPackageInfo = mPackage;
    }

    public Drawable getSensorImage() {
        return mSensorImage;
    }

    public void setSensorImage(Drawable mSensorImage) {
        this.mSensorImage = mSensorImage;
    }

}
