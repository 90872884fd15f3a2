/*
 * Pairs a list of NotifyData entries with one NotifyRequest, held in Data and Request. Each
 * accessor reads or assigns its field without checks.
 */
package com.alnenex.ResponseBean;

import com.galrorio.bean.NotifyData;
import com.galrorio.bean.NotifyRequest;

import java.util.List;

public class NotificationResponseBean {

	private List<NotifyData> Data;
	private NotifyRequest Request;

	public List<NotifyData> getData() {
		return Data;
	}

	public void setData(List<NotifyData> data) {
		Data = data;
	}

	public NotifyRequest getRequest() {
		return Request;
	}

	public void setRequest(NotifyRequest request) {
		Request = request;
	}
}
