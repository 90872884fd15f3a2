/*
 * Pairs a sensor id with a flag string. Both stay null until set, and neither is checked.
 */
package com.alnenex.bean;

public class SensorBean {
    private String sensorid;
    private String flag;

    public String getFlag() {
	return flag;
    }

    public void setFlag(String flag) {
	this.flag = flag;
    }

    public String getSensorid() {
	return sensorid;
    }

    public void setSensorid(String sensorid) {
	this.sensorid = sensorid;
    }

}
