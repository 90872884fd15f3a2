/*
 * Wraps one list of PanelInfoBean items in Data, with plain getter and setter.
 */
package com.alnenex.ResponseBean;

import com.alnenex.bean.PanelInfoBean;

import java.util.List;

public class MyGraphRespnseBean {

	private List<PanelInfoBean> Data;

	public List<PanelInfoBean> getData() {
		return Data;
	}

	public void setData(List<PanelInfoBean> data) {
		Data = data;
	}
}
