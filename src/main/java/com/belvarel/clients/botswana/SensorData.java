/*
 * Holds one sensor's name, data-type label and latest value, plus its readings as "date;value"
 * strings, which StationService fills from the time-series database.
 */
package com.belvarel.clients.botswana;

import java.text.SimpleDateFormat;

public class SensorData {

	public String sensorName;
	public String dataType;
	public String mostRecentValue;
	/**
	 * Indexed like the filled time series; entries stay null for samples that lie outside the
	 * requested period or that fail conversion.
	 */
	public String[] dataList;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:s");
	
	public String getSensorName() {
		return sensorName;
	}
	
	public String getDataType() {
		return dataType;
	}
	
	public String getMostRecentValue() {
		return mostRecentValue;
	}
	
	public void setSensorName(String sensorName) {
		this.sensorName = sensorName;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setMostRecentValue(String mostRecentValue) {
		this.mostRecentValue = mostRecentValue;
	}

	public String[] getDataList() {
		return dataList;
	}

	public void setDataList(String[] dataList) {
		this.dataList = dataList;
	}
}
