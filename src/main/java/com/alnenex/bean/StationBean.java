/*
 * Holds one list row whose values all come through the constructor; only selected can change
 * afterwards, through setSelected, so selection is the only state a screen can alter on an
 * existing row.
 */
package com.alnenex.bean;

/**
 * A row of the station lists: a station (group row) or one of its sensors (child row, id = sensor id).
 */
public class StationBean {

    private boolean selected;
    private int stationId;
    private String stationName;
    private String date;
    private String sensorValue;
    /**
     * flagValue is an int while date and sensorValue stay text, returned just as they were passed
     * in.
     */
    private int flagValue;
    private String groupName;

    /**
     * Arguments are stored as given; null strings and any flag number are accepted without checks.
     */
    public StationBean(boolean selected, int stationId, String stationName, String date, String sensorValue, int flagValue,
            String groupName) {
        this.selected = selected;
        this.stationId = stationId;
        this.stationName = stationName;
        this.date = date;
        this.sensorValue = sensorValue;
        this.flagValue = flagValue;
        this.groupName = groupName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getDate() {
        return date;
    }

    public String getSensorValue() {
        return sensorValue;
    }

    public int getFlagValue() {
        return flagValue;
    }

    public String getGroupName() {
        return groupName;
    }
}
