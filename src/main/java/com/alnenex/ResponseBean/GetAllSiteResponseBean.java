/*
 * Carries two lists and one string in a single response: sensor beans in SData, site beans in
 * Data, and an alarmsound value. Each getter and setter only reads or assigns its own field, so
 * any of them stays null until set.
 */
package com.alnenex.ResponseBean;

import com.alnenex.bean.SensorBean;
import com.alnenex.bean.SiteBean;

import java.util.List;

public class GetAllSiteResponseBean {

	private List<SensorBean> SData;
	private List<SiteBean> Data;
	private String alarmsound;

	public List<SensorBean> getSData() {
		return SData;
	}

	public void setSData(List<SensorBean> sData) {
		SData = sData;
	}

	public List<SiteBean> getData() {
		return Data;
	}

	public void setData(List<SiteBean> data) {
		Data = data;
	}

	public String getAlarmsound() {
		return alarmsound;
	}

	public void setAlarmsound(String alarmsound) {
		this.alarmsound = alarmsound;
	}
}
