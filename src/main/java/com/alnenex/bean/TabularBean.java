package com.alnenex.bean;

/**
 * One row of the sensor table: a time and its value.
 */
public class TabularBean {

    private String dateTime;
    private String value;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
