/*
 * Holds a list of chart data beans in the field Data, which getListChart and setListChart read and
 * assign directly.
 */
package com.alnenex.ResponseBean;

import com.alnenex.bean.ChartDataBean;

import java.util.List;

public class ChartResponseBean {

	private List<ChartDataBean> Data;

	public List<ChartDataBean> getListChart() {
		return Data;
	}

	public void setListChart(List<ChartDataBean> listChart) {
		this.Data = listChart;
	}
}
