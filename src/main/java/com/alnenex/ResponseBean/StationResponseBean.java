/*
 * Holds a sensor name together with a list of StationTreeBean entries in stationArray. The
 * accessors only read or assign these two fields, so either one is null until its setter has been
 * called.
 */
package com.alnenex.ResponseBean;

import com.alnenex.bean.StationTreeBean;

import java.util.List;

/**
 * StationResponseBean.java
 *
 * @ClassName StationResponseBean
 * @Description bean for station response.
 */
public class StationResponseBean {

    private String sensorname;
    private List<StationTreeBean> stationArray;

    public List<StationTreeBean> getStationArray() {
        return stationArray;
    }

    public void setStationArray(List<StationTreeBean> stationArray) {
        this.stationArray = stationArray;
    }

    public String getSensorname() {
        return sensorname;
    }

    public void setSensorname(String sensorname) {
        this.sensorname = sensorname;
    }

}
