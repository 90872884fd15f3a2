/*
 * A serializable description of one dashboard plot panel: id, title, image path, free text,
 * position, owner id, date settings, string-valued display flags, and the sensor details it shows.
 * Flags such as isGraph, isTable and isHighlighted are strings, so tests against them compare text
 * and must allow for null. isSwipe and isExpand are primitive booleans instead. SelectGraphBean
 * declares the same string fields but has neither of these two booleans.
 */
package com.alnenex.bean;

import java.io.Serializable;
import java.util.List;

public class MyPlotDataBean implements Serializable {

    private String panelid;
    private String panelTitle;
    private String imgPath;
    private String dashTextArea;
    private String graphStartDate;
    /**
     * Each of these String flags stays null until set, so callers that compare them should put the
     * literal first or check for null.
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
     * Start and end of a date range as strings. Nothing here checks that both are set or that the
     * start comes first.
     */
    private String startDateM;
    private String endDateM;
    /**
     * Its elements are MyPloatSensorDetailBean, which is Serializable too, so the panel serializes
     * together with its sensors if the List implementation allows it.
     */
    private List<MyPloatSensorDetailBean> sensordetails;
    /**
     * Primitive booleans start as false, while the String fields start as null.
     */
    private boolean isSwipe;
    private boolean isExpand;
    /**
     * isSwipe/setSwipe form a bean property called swipe, while the field is named isSwipe.
     * Mappers that work by field name, such as Gson by default, use isSwipe.
     */
    public boolean isSwipe() {
        return isSwipe;
    }

    public void setSwipe(boolean isSwipe) {
        this.isSwipe = isSwipe;
    }


    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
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

    public String getStartDateM() {
        return startDateM;
    }

    public void setStartDateM(String startDateM) {
        this.startDateM = startDateM;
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

    public String getEndDateM() {
	return endDateM;
    }

    public void setEndDateM(String endDateM) {
	this.endDateM = endDateM;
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
    public List<MyPloatSensorDetailBean> getSensordetails() {
	return sensordetails;
    }
    
    public void setSensordetails(List<MyPloatSensorDetailBean> sensordetails) {
	this.sensordetails = sensordetails;
    }

}
