/*
 * Holds one sensor reading as text: sensor and site names and ids, a value with units, a sample
 * time and an array of property strings. It matches MyPloatSensorDetailBean field for field.
 * Unlike that class, it keeps prop as an array rather than a List and is not Serializable.
 */
package com.alnenex.bean;

public class SensorDetailBean {

    private String sensorname;
    /**
     * A C-style array declaration, so the type is String[].
     */
    private String prop[];
    private String value;
    private String siteid;
    private String sitename;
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
     * Returns the array itself, so writing to an element changes this bean's data.
     */
    public String[] getProp() {
        return prop;
    }

    public void setProp(String[] prop) {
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
