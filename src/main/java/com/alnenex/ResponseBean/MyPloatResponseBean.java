/*
 * Wraps one list of MyPlotDataBean items in Data; setData stores the reference it is given.
 */
package com.alnenex.ResponseBean;

import com.alnenex.bean.MyPlotDataBean;

import java.util.List;

public class MyPloatResponseBean {

	private List<MyPlotDataBean> Data;

	public List<MyPlotDataBean> getData() {
		return Data;
	}

	public void setData(List<MyPlotDataBean> myPlotDataBeanList) {
		this.Data = myPlotDataBeanList;
	}

}
