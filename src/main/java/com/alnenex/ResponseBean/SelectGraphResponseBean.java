package com.alnenex.ResponseBean;

import com.alnenex.bean.SelectGraphBean;

import java.util.List;

/**
 * SelectGraphResponseBean.java
 *
 * @ClassName SelectGraphResponseBean
 * @Description bean for handle select graph response.
 */
public class SelectGraphResponseBean {

	private List<SelectGraphBean> Data;

	public List<SelectGraphBean> getData() {
		return Data;
	}

	public void setData(List<SelectGraphBean> data) {
		Data = data;
	}
}
