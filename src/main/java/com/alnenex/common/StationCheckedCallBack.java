/*
 * Callback pair for clicks: a station click passes its name and sensor data, and a sensor click
 * passes its name and station bean.
 */
package com.alnenex.common;

import com.alnenex.bean.StationBean;
import com.alnenex.bean.StationSensorDataBean;

public interface StationCheckedCallBack {
	
	void callBackStationClick(String stationName, StationSensorDataBean sensorData);

	void callBackSensorClick(String sensorName, StationBean mBean);
	
}
