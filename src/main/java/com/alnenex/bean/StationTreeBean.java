/*
 * One node of a station tree: a title, an isLazy string, and the site and sensor ids it refers to.
 * All are strings that stay null until set.
 */
package com.alnenex.bean;

public class StationTreeBean {

    private String title;
    /**
     * A string rather than a boolean, so its getter is getIsLazy and callers compare text.
     */
    private String isLazy;
    private String siteid;
    private String sensorid;

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getIsLazy() {
	return isLazy;
    }

    public void setIsLazy(String isLazy) {
	this.isLazy = isLazy;
    }

    public String getSiteid() {
	return siteid;
    }

    public void setSiteid(String siteid) {
	this.siteid = siteid;
    }

    public String getSensorid() {
	return sensorid;
    }

    public void setSensorid(String sensorid) {
	this.sensorid = sensorid;
    }
}
