/*
 * A serializable record of one sensor reading: sensor and site names and ids, a value with its
 * units, a sample time and a list of property strings. Everything is kept as plain strings, and
 * this class does no parsing. Callers must convert value and samptime before doing arithmetic or
 * date logic. Being Serializable lets a MyPlotDataBean holding these be serialized as a whole.
 */
package com.alnenex.bean;

import java.io.Serializable;
import java.util.List;

public class MyPloatSensorDetailBean implements Serializable {

    private String sensorname;
    private String sitename;
    /**
     * A List of strings here, while the matching field in SensorDetailBean is a String array.
     */
    private List<String> prop;
    private String value;
    private String siteid;
    private String samptime;
    private String sensorid;
    private String units;

    public String getSensorname() {
        return sensorname;
    }

    public void setSensorname(String sensorname) {
        this.sensorname = sensorname;
    }

    public String getSitename() {
        return sitename;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this bean.
     */
    public List<String> getProp() {
        return prop;
    }

    public void setProp(List<String> prop) {
        this.prop = prop;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getSamptime() {
        return samptime;
    }

    public void setSamptime(String samptime) {
        this.samptime = samptime;
    }

    public String getSensorid() {
        return sensorid;
    }

    public void setSensorid(String sensorid) {
        this.sensorid = sensorid;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

}
