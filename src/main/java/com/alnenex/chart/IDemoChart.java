package com.alnenex.chart;

import android.content.Context;

import com.alnenex.bean.GraphDataBean;

import org.achartengine.GraphicalView;

public interface IDemoChart {
	public static final String NAME = "name";
	public static final String DESC = "desc";
	/**
	 * Returns the name of the chart.
	 * 
	 * @return the chart name
	 */
	String getName();

	/**
	 * Returns the description of the chart.
	 * 
	 * @return the chart description
	 */
	String getDesc();

	/**
	 * Builds the chart view.
	 * 
	 * @param context
	 *            the context
	 * @param graphDataBean
	 *            the data to plot
	 * @return the chart view
	 */
	GraphicalView executeView(Context context, GraphDataBean graphDataBean);
	
	/**
	 * Builds the view from a URL string instead of bean data; callers must handle null, which
	 * StationSensorGraph returns.
	 */
	GraphicalView executeView(Context context, String getUrl);
}
