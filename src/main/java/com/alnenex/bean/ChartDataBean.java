/*
 * Holds one series as text, with the datetime and value arrays, the names and its limit lines; the
 * numbers stay strings and are parsed before plotting, and Serializable lets the bean travel in an
 * Intent or Bundle as long as LimitArray and the list it holds are serializable too.
 */
package com.alnenex.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One sensor series of the mobileplot chart data, as Gson reads it from Data[].
 */
public class ChartDataBean implements Serializable {

    private int dataid;
    private String sensorname;
    private String sitename;
    /**
     * datetime has a getter but no setter, so only reflection fills it.
     */
    private String[] datetime;
    private String[] value;
    private List<LimitArray> limitArray;

    public String getSensorname() {
        return sensorname;
    }

    public void setSensorname(String sensorname) {
        this.sensorname = sensorname;
    }

    public String getSitename() {
        return sitename;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    public String[] getDatetime() {
        return datetime;
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }

    public List<LimitArray> getLimitArray() {
        return limitArray;
    }

    public void setLimitArray(List<LimitArray> limitArray) {
        this.limitArray = limitArray;
    }
}
