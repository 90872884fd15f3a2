/*
 * Builds an AChartEngine time chart of one series of readings. It parses the bean's timestamp
 * strings into dates and wraps them as a single series titled "Station". The y axis is sized from
 * the readings' minimum and maximum, and the renderer is styled before the view is returned. The
 * two private helpers supply those axis bounds.
 */
package com.alnenex.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.alnenex.bean.GraphDataBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class StationSensorGraph extends AbstractDemoChart {

	@Override
	@SuppressLint("SimpleDateFormat") 
	public GraphicalView executeView(Context context, GraphDataBean graphDataBean) {
		ArrayList<String> alDateTime = graphDataBean.getAlDateTime();
		List<Date[]> dates = new ArrayList<Date[]>();
		Date[] datess = new Date[alDateTime.size()];
		for (int i = 0; i < alDateTime.size(); i++) {
			// A fresh formatter is made on each pass and fixed to UTC, so each "yyyy-MM-dd HH:mm"
			// string is read as a UTC time rather than device-local time.
			SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			formate.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				datess[i] = formate.parse(alDateTime.get(i));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The dates list holds exactly one array, matching the single color, point style and
		// series title used below; the values list is handed over as that series' y data, so its
		// entries are expected to line up index by index with the timestamps.
		dates.add(datess);

		ArrayList<Double> alGraphValues = graphDataBean.getAlGraphValues();
		
		int[] colors = new int[] { Color.rgb(115, 150, 177) };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		 // The y range is padded 5 units beyond the data: readings from 12 to 30 give an axis from
		 // 7 to 35, and with no readings both helpers return 0, giving -5 to 5.
		 setChartSettings(renderer, 0, 0, getMin(graphDataBean)-5.0d, 5d + getMax(graphDataBean), Color.DKGRAY, Color.DKGRAY);
		
		// Requests one more x label than there are points.
		renderer.setXLabels(dates.get(0).length + 1);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setApplyBackgroundColor(true);
		renderer.setPanEnabled(true, true);
		renderer.setZoomEnabled(true, true);
		renderer.setBackgroundColor(Color.rgb(231, 231, 231));
		renderer.setMarginsColor(Color.rgb(231, 231, 231));
		renderer.setXLabelsAngle(-45f);
		renderer.setXLabelsPadding(10);
		renderer.setShowLegend(false);
		renderer.setYLabelsPadding(10);
		renderer.setMargins(new int[] { 0, 20, 20, 20 });

		// The "HH:mm" pattern draws x labels as hours and minutes only.
		return ChartFactory.getTimeChartView(context, buildDateDataset(new String[] { "Station" },
				dates, alGraphValues), renderer, "HH:mm");
	}

	/**
	 * Returns the smallest reading, or 0 when the list is empty or any exception is raised, for
	 * example on a null list; in that case the stack trace is printed and the chart still builds.
	 */
	private double getMin(GraphDataBean graphDataBean) {
		double min = 0;
		try {
			ArrayList<Double> alGraphValues = graphDataBean.getAlGraphValues();
			if(alGraphValues.size()>0)
				min = Collections.min(alGraphValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return min;
	}

	/**
	 * Mirrors getMin for the largest reading, with the same fallback of 0.
	 */
	private double getMax(GraphDataBean graphDataBean) {
		double min = 0;
		try {
			ArrayList<Double> alGraphValues = graphDataBean.getAlGraphValues();
			if(alGraphValues.size()>0)
				min = Collections.max(alGraphValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return min;
	}

	@Override
	public GraphicalView executeView(Context context, String getUrl) {
		return null;
	}

	@Override
	public String getDesc() {
		return "The temperature, as read from an outside and an inside sensors";
	}

	@Override
	public String getName() {
		return "Sensor data";
	}

}
