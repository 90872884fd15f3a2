/*
 * Describes one site: id, latitude and longitude, two name fields, group id and name, type, medium
 * id, and its sensors as SensorValueBean entries. Every value is a string, coordinates included.
 * Callers must parse latitude and longitude and handle null or non-numeric text.
 */
package com.alnenex.bean;

import java.util.List;

public class SiteBean {

    private String id;
    /**
     * Stored as text and never parsed here.
     */
    private String latitude;
    private String longitude;
    private String sitename;
    private String groupid;
    private String groupname;
    /**
     * A second name field next to sitename, and nothing here relates the two.
     */
    private String sitename1;
    /**
     * Unlike the other fields, this name starts with a capital letter. Gson's default naming
     * matches the JSON key SensorData, not sensorData.
     */
    private List<SensorValueBean> SensorData;
    private String sitetype;
    private String mediumid;

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSitename() {
        return sitename;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSitename1() {
        return sitename1;
    }

    public void setSitename1(String sitename1) {
        this.sitename1 = sitename1;
    }

    public List<SensorValueBean> getSensorData() {
        return SensorData;
    }

    /**
     * The parameter differs from the field only in case, so the assignment needs no this prefix.
     */
    public void setSensorData(List<SensorValueBean> sensorData) {
        SensorData = sensorData;
    }

    public String getSitetype() {
        return sitetype;
    }

    public void setSitetype(String sitetype) {
        this.sitetype = sitetype;
    }

    public String getMediumid() {
        return mediumid;
    }

    public void setMediumid(String mediumid) {
        this.mediumid = mediumid;
    }

}
