/*
 * A plain holder with accessors; the reading stays text in sensorValue while flag is an int, so
 * numeric work on the value needs a parse first.
 */
package com.alnenex.bean;

/**
 * One sensor of a station with its latest value, flag, unit and time.
 */
public class SensorDataBean {

    private int sensorId;
    private String sensorName;
    private int flag;
    private String date;
    private String sensorValue;
    private String unit;

    /**
     * The id accessors are spelled getsensorId and setsensorId, with a lower-case s, and calls
     * must use exactly this spelling.
     */
    public int getsensorId() {
        return sensorId;
    }

    public void setsensorId(int sensorId) {
        this.sensorId = sensorId;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSensorValue() {
        return sensorValue;
    }

    public void setSensorValue(String sensorValue) {
        this.sensorValue = sensorValue;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
