/*
 * A plain holder for one graph panel's settings: id, title, image path, text, position, owner id,
 * date fields, string-valued display flags and its sensor details. Its field names match
 * MyPlotDataBean, but it is not Serializable, holds SensorDetailBean elements instead of
 * MyPloatSensorDetailBean, and has no swipe or expand state. Every field is null until set, and
 * the accessors neither convert nor validate anything.
 */
package com.alnenex.bean;

import java.util.List;

public class SelectGraphBean {

    private String panelid;
    private String panelTitle;
    private String imgPath;
    private String dashTextArea;
    private String graphStartDate;
    /**
     * String flags with getters named getIsGraph and getIsTable, so their bean properties are
     * isGraph and isTable, not graph and table.
     */
    private String isGraph;
    private String isTable;
    private String dateNumber;
    private String userid;
    private String panelposition;
    private String isHighlighted;
    private String isSortByStationSensor;
    private String duration;
    private String isDisplayByStationName;
    /**
     * startDateM and endDateM sit beside graphStartDate, dateNumber and duration. Nothing in this
     * class ties them together, so whoever sets them must keep them consistent.
     */
    private String startDateM;
    private String endDateM;
    /**
     * Neither this class nor SensorDetailBean implements Serializable, so Java serialization of
     * this bean fails.
     */
    private List<SensorDetailBean> sensordetails;


    public String getStartDateM() {
	return startDateM;
    }

    public void setStartDateM(String startDateM) {
	this.startDateM = startDateM;
    }

    public String getEndDateM() {
	return endDateM;
    }

    public void setEndDateM(String endDateM) {
	this.endDateM = endDateM;
    }

    public String getDashTextArea() {
	return dashTextArea;
    }

    public void setDashTextArea(String dashTextArea) {
	this.dashTextArea = dashTextArea;
    }

    public String getIsGraph() {
	return isGraph;
    }

    public void setIsGraph(String isGraph) {
	this.isGraph = isGraph;
    }

    public String getIsTable() {
	return isTable;
    }

    public void setIsTable(String isTable) {
	this.isTable = isTable;
    }

    public String getDateNumber() {
	return dateNumber;
    }

    public void setDateNumber(String dateNumber) {
	this.dateNumber = dateNumber;
    }

    public String getUserid() {
	return userid;
    }

    public void setUserid(String userid) {
	this.userid = userid;
    }

    public String getPanelposition() {
	return panelposition;
    }

    public void setPanelposition(String panelposition) {
	this.panelposition = panelposition;
    }

    public String getIsHighlighted() {
	return isHighlighted;
    }

    public void setIsHighlighted(String isHighlighted) {
	this.isHighlighted = isHighlighted;
    }

    public String getIsSortByStationSensor() {
	return isSortByStationSensor;
    }

    public void setIsSortByStationSensor(String isSortByStationSensor) {
	this.isSortByStationSensor = isSortByStationSensor;
    }

    public String getDuration() {
	return duration;
    }

    public void setDuration(String duration) {
	this.duration = duration;
    }

    public String getIsDisplayByStationName() {
	return isDisplayByStationName;
    }

    public void setIsDisplayByStationName(String isDisplayByStationName) {
	this.isDisplayByStationName = isDisplayByStationName;
    }

    public String getGraphStartDate() {
	return graphStartDate;
    }

    public void setGraphStartDate(String graphStartDate) {
	this.graphStartDate = graphStartDate;
    }

    public String getPanelTitle() {
	return panelTitle;
    }

    public void setPanelTitle(String panelTitle) {
	this.panelTitle = panelTitle;
    }

    public String getPanelid() {
	return panelid;
    }

    public void setPanelid(String panelid) {
	this.panelid = panelid;
    }

    public String getImgPath() {
	return imgPath;
    }

    public void setImgPath(String imgPath) {
	this.imgPath = imgPath;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<SensorDetailBean> getSensordetails() {
	return sensordetails;
    }

    public void setSensordetails(List<SensorDetailBean> sensordetails) {
	this.sensordetails = sensordetails;
    }
   
}
