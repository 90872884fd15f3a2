/*
 * A plain holder for one station, filled through setters that make no checks. Its two lists,
 * sensorData of SensorDataBean and meadiumData of MediumBean, stay null until a setter stores one,
 * so a caller that loops over them must handle null. A bean built only from the station list may
 * still lack imgTitle and meadiumData, which the class comment ties to the later info call.
 */
package com.alnenex.bean;

import java.util.ArrayList;

/**
 * One station of the station list with its sensors and, after the info call, its image and media.
 */
public class StationSensorDataBean {

    private int id;
    /**
     * The coordinates are text and must be parsed into numbers before any arithmetic.
     */
    private String latitude;
    private String longitude;
    private String siteName;
    /**
     * siteName1 is a field of its own beside siteName; each has its own getter and setter, and
     * neither is derived from the other.
     */
    private String siteName1;
    private String siteDescription;
    private String mediumId;
    private String siteType;
    private String groupName;
    private String imgTitle;
    /**
     * The list getters return the stored ArrayList itself, so a change a caller makes to it is
     * seen by every other holder of this bean.
     */
    private ArrayList<SensorDataBean> sensorData;
    private ArrayList<MediumBean> meadiumData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteName1() {
        return siteName1;
    }

    public void setSiteName1(String siteName1) {
        this.siteName1 = siteName1;
    }

    public String getSiteDescription() {
        return siteDescription;
    }

    public void setSiteDescription(String siteDescription) {
        this.siteDescription = siteDescription;
    }

    public String getMediumId() {
        return mediumId;
    }

    public void setMediumId(String mediumId) {
        this.mediumId = mediumId;
    }

    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getImgTitle() {
        return imgTitle;
    }

    public void setImgTitle(String imgTitle) {
        this.imgTitle = imgTitle;
    }

    public ArrayList<SensorDataBean> getSensorData() {
        return sensorData;
    }

    public void setSensorData(ArrayList<SensorDataBean> sensorData) {
        this.sensorData = sensorData;
    }

    public ArrayList<MediumBean> getMeadiumData() {
        return meadiumData;
    }

    public void setMeadiumData(ArrayList<MediumBean> meadiumData) {
        this.meadiumData = meadiumData;
    }
}
