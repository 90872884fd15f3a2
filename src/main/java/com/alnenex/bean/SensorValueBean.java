/*
 * Describes one sensor within a site: its id, name, group id and two separate flag strings, flag
 * and flagmobile. SiteBean holds a list of these, and every field is null until set.
 */
package com.alnenex.bean;

public class SensorValueBean {

    private String sensorid;
    private String groupid;
    private String flag;
    private String sensorname;
    /**
     * Kept apart from flag, so the two can differ for the same sensor.
     */
    private String flagmobile;

    public String getFlagmobile() {
	return flagmobile;
    }

    public void setFlagmobile(String flagmobile) {
	this.flagmobile = flagmobile;
    }

    public String getSensorname() {
	return sensorname;
    }

    public void setSensorname(String sensorname) {
	this.sensorname = sensorname;
    }

    public String getFlag() {
	return flag;
    }

    public void setFlag(String flag) {
	this.flag = flag;
    }

    public String getGroupid() {
	return groupid;
    }

    public void setGroupid(String groupid) {
	this.groupid = groupid;
    }

    public String getSensorid() {
	return sensorid;
    }

    public void setSensorid(String sensorid) {
	this.sensorid = sensorid;
    }

}
