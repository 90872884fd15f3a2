/*
 * Holds one notification's values as eleven String properties. Each getter and setter stores and
 * returns its value unchanged, with no checks and no defaults, so every property is null until it
 * is set. Times such as asserttime and endtime stay as text, so parsing or ordering them is up to
 * callers.
 */
package com.galrorio.bean;

public class NotifyData {

	private String asserttime;
	private String endtime;
	private String severity;
	/**
	 * Stored separately from severity; neither setter touches the other, so the two values can
	 * differ.
	 */
	private String severitymobile;
	private String sensorname;
	private String sitename;
	private String sensorid;
	private String sourceid;
	private String pushmessage;
	private String flag;
	/**
	 * Likewise independent of flag; setting one leaves the other as it was.
	 */
	private String flagmobile;

	public String getSeveritymobile() {
		return severitymobile;
	}

	public void setSeveritymobile(String severitymobile) {
		this.severitymobile = severitymobile;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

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

	public String getSitename() {
		return sitename;
	}

	public void setSitename(String sitename) {
		this.sitename = sitename;
	}

	public String getPushmessage() {
		return pushmessage;
	}

	public void setPushmessage(String pushmessage) {
		this.pushmessage = pushmessage;
	}

	public String getSourceid() {
		return sourceid;
	}

	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getAsserttime() {
		return asserttime;
	}

	public void setAsserttime(String asserttime) {
		this.asserttime = asserttime;
	}

	public String getSensorid() {
		return sensorid;
	}

	public void setSensorid(String sensorid) {
		this.sensorid = sensorid;
	}

}
