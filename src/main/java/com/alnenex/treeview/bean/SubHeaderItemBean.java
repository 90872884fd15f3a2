/*
 * Plain holder for one sensor leaf of the tree; its three string fields are set and read through
 * setters and getters with no checks, so any of them may be null.
 */
package com.alnenex.treeview.bean;

/**
 * A leaf of the plot tree: one sensor of a site.
 */
public class SubHeaderItemBean {

    private String sensorName;
    private String sensorId;
    private String flagmobile;

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public String getFlagmobile() {
        return flagmobile;
    }

    public void setFlagmobile(String flagmobile) {
        this.flagmobile = flagmobile;
    }
}
