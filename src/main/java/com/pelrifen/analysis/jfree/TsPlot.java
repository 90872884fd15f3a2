package com.pelrifen.analysis.jfree;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.web.TimeSeriesPlotHelper;

import decodes.db.EngineeringUnit;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;

import ilex.util.Logger;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Year;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class TsPlot
{
	/**
	 * 86,400,000 ms.
	 */
	public static final long MS_PER_DAY = 24L * 60L * 60L * 1000L;

	private boolean multiple;
	String xAxisLabel;

	// Colors cycled through for the plotted series
	private Color[] colorList = { Color.blue, new Color(0, 168, 0), new Color(128, 0, 128), new Color(168, 128, 0), Color.black,
			new Color(0, 148, 128), new Color(168, 0, 0) };
	PeriodAxisLabelInfo defaultLabelInfo = null;

	private TextTitle textSubTitle;

	// Instance variables related to this plot
	protected TimeZone timeZone; // What time zone the chart is to be created in
	protected DataCollection dataCollection;
	private JFreeChart chart;
	protected XYPlot plot;;
	protected HashMap<String, EuAxisAssoc> euAxisMap; // Map of EU abbr code to axis for this chart.
	private TimeSeriesPlotHelper tsPlotHelper;

	public TsPlot(String title, String subtitle, String timeZoneStr)
	{
		super();

		textSubTitle = new TextTitle();
		// TimeZone.getTimeZone falls back to GMT for an unknown ID.
		timeZone = TimeZone.getTimeZone(timeZoneStr);

		String timePlotTitle = "Date/Time (" + timeZone.getID() + ")";

		dataCollection = null;
		// Chart for time series on date axis.
		chart = ChartFactory.createTimeSeriesChart(title, timePlotTitle, "EU(1)", null, true, false, false);

		chart.setBackgroundPaint(Color.white);

		// Add subtitle
		if (subtitle != null)
		{
			textSubTitle.setText(subtitle);
			chart.addSubtitle(textSubTitle);
		}

		plot = chart.getXYPlot();
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setBackgroundPaint(Color.lightGray);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		plot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		plot.getRenderer().setPaint(Color.black);

		// Initialize my tables.
		euAxisMap = new HashMap<String, EuAxisAssoc>();

		tsPlotHelper = new TimeSeriesPlotHelper(timeZoneStr);

	}

	public JFreeChart getChart()
	{
		return chart;
	}

	private void setXAxis(Date from, Date to)
	{
		System.out.println("Plotting from " + from + " TO " + to);
		// Choose the axis units from the length of the requested time range
		long duration = to.getTime() - from.getTime();
		String xaxisTitle;
		SimpleDateFormat majorFormat, minorFormat;
		Class<? extends RegularTimePeriod> majorUnit, minorUnit, autoRangeUnit;
		// Tick units follow the range length: under 14 days gives hours under day labels, under
		// 365 days gives days under month labels, longer gives months under years. A 10-day range
		// gets hourly ticks.
		if (duration < MS_PER_DAY * 14L)
		{
			minorFormat = new SimpleDateFormat("HH");
			majorFormat = new SimpleDateFormat("d-MMM");
			autoRangeUnit = minorUnit = Hour.class;
			majorUnit = Day.class;
			xaxisTitle = "Hour/" + "Date (" + timeZone.getID() + ")";
		}
		else if (duration < MS_PER_DAY * 365L)
		{
			minorFormat = new SimpleDateFormat("d");
			majorFormat = new SimpleDateFormat("MMM-yyyy");
			autoRangeUnit = minorUnit = Day.class;
			majorUnit = Month.class;
			xaxisTitle = "Day/Month (" + timeZone.getID() + ")";
		}
		else
		{
			minorFormat = new SimpleDateFormat("MMM");
			majorFormat = new SimpleDateFormat("yyyy");
			autoRangeUnit = minorUnit = Month.class;
			majorUnit = Year.class;
			xaxisTitle = "Month/Year";
		}
		xAxisLabel = xaxisTitle;
		// set the time zone of both formatters.
		minorFormat.setTimeZone(timeZone);
		majorFormat.setTimeZone(timeZone);
		// Built once and kept; only its padding, font, paint and divider style are reused, never
		// its period class or format.
		if (defaultLabelInfo == null)
		{
			defaultLabelInfo = new PeriodAxisLabelInfo(Hour.class, minorFormat);
		}

		PeriodAxis domainAxis = new PeriodAxis(xAxisLabel);
		domainAxis.setTimeZone(timeZone);
		domainAxis.setAutoRangeTimePeriodClass(autoRangeUnit);
		PeriodAxisLabelInfo[] info = new PeriodAxisLabelInfo[2];
		// Minor-row dividers are drawn only when the range is under one day; the padding, font,
		// paint and divider style come from defaultLabelInfo.
		PeriodAxisLabelInfo pali = info[0] = new PeriodAxisLabelInfo(minorUnit, minorFormat, defaultLabelInfo.getPadding(),
				defaultLabelInfo.getLabelFont(), defaultLabelInfo.getLabelPaint(), duration < MS_PER_DAY,
				defaultLabelInfo.getDividerStroke(), defaultLabelInfo.getDividerPaint());

		info[1] = new PeriodAxisLabelInfo(majorUnit, majorFormat);
		domainAxis.setLabelInfo(info);
		plot.setDomainAxis(domainAxis);
	}

	/**
	 * Call this after creation. Pass the data collection, the SDIs to plot and the time range.
	 * 
	 * @param dataCollection
	 *            data collection holding the time series
	 * @param sdis
	 *            SDIs of the time series to plot, or null to plot all.
	 * @param from
	 *            start time
	 * @param to
	 *            end time
	 * @return the chart
	 */
	public JFreeChart plot(DataCollection dataCollection, Collection<Integer> sdis, Date from, Date to)
	{
		// Order matters: buildAxes reads dataCollection and fills euAxisMap, which doPlot then
		// draws.
		setXAxis(from, to);
		this.dataCollection = dataCollection;
		buildAxes(sdis, from, to);
		doPlot();

		return chart;
	}

	/**
	 * This method will create the EUAxisMap, the Datasets, and assign the axes to the datasets.
	 * 
	 * @param sdis
	 *            SDIs of the time series to plot, or null to plot all.
	 * @param from
	 *            start time
	 * @param to
	 *            end time
	 */
	protected void buildAxes(Collection<Integer> sdis, Date from, Date to)
	{
		List<CTimeSeries> tslist = dataCollection.getAllTimeSeries();
		if (tslist == null)
		{
			System.out.println("tslist is NULL! Cannot plot!");
			return;
		}

		// Sorting by display name fixes which series claims the primary axis and which units get
		// which axis number, so axis order follows the names.
		Collections.sort(tslist, new Comparator<CTimeSeries>()
		{

			@Override
			public int compare(CTimeSeries ts1, CTimeSeries ts2)
			{
				DataDescriptor tsId1 = (DataDescriptor) ts1.getTimeSeriesIdentifier();
				DataDescriptor tsId2 = (DataDescriptor) ts2.getTimeSeriesIdentifier();

				return tsId1.getDisplayName().compareTo(tsId2.getDisplayName());
			}

			@Override
			public boolean equals(Object obj)
			{
				return false;
			}
		});

		// Loop through each time series to be plotted. Create axes and dataset and assign.
		for (CTimeSeries timeseries : tslist)
		{
			int sdi = timeseries.getSDI();
			// A null sdis plots every series.
			if (sdis != null && !sdis.contains(new Integer(sdi)))
			{
				continue;
			}

			String euAbbr = timeseries.getUnitsAbbr();
			if (euAbbr == null)
			{
				// Series without units all share the "unknown" axis.
				euAbbr = "unknown";
			}
			DataDescriptor tsident = (DataDescriptor) timeseries.getTimeSeriesIdentifier();
			if (timeseries.size() == 0) // Skip time series without samples
			{
				System.out.println("Skipping empty time series " + tsident.getDisplayName());
				continue;
			}
			EngineeringUnit eu = tsident.getEU();

			EuAxisAssoc euAxisAssoc;
			// An empty map means no axis was predefined, so the first series takes over the range
			// axis the chart factory made as axis 0. After preDefineAxis, the first series goes
			// through the lookup below instead.
			if (euAxisMap.size() == 0) // First time series plotted.
			{
				// Axis must already be created for this chart and set to first axis on left.
				NumberAxis axis = (NumberAxis) plot.getRangeAxis(); // Grab the primary axis already created.
				euAxisAssoc = new EuAxisAssoc(eu, axis, 0, timeZone);
				// Keyed by units abbreviation, so every series with the same units shares one
				// axis, dataset and range.
				euAxisMap.put(euAbbr, euAxisAssoc);
				String lbl = eu.getAbbr() + " (" + eu.getName() + ")";
				axis.setLabel(lbl);

				System.out.println("Made primary axis '" + lbl + "' for time series " + timeseries.getDisplayName());
				System.out.println("EU: " + eu.toString() + " " + eu.getFamily() + " " + eu.getMeasures());
			}
			else
			{
				// 2nd or subsequent time series in this chart. If need new axis, create here.
				euAxisAssoc = euAxisMap.get(euAbbr);
				if (euAxisAssoc != null)
				{
					NumberAxis axis = euAxisAssoc.getAxis();
				}
				else // Need to create a new EU Axis for this chart.
				{
					String lbl = eu.getAbbr() + " (" + eu.getName() + ")";
					NumberAxis axis = new NumberAxis(lbl);

					// Axis numbers are handed out in creation order from the map size, which holds
					// only while entries are never removed. Even numbers go left and odd ones
					// right, so axis 1 is right and axis 2 left.
					int axisNum = euAxisMap.size();

					euAxisAssoc = new EuAxisAssoc(eu, axis, axisNum, timeZone);

					System.out.println("Made new axis [" + euAxisAssoc.getAxisNum() + "] '" + lbl + "' for time series "
							+ timeseries.getDisplayName());
					System.out.println("EU: " + eu.toString() + " " + eu.getFamily() + " " + eu.getMeasures());

					// Add to our map.
					euAxisMap.put(euAbbr, euAxisAssoc);

					// Add the axis to the plot. This controls the axis scale.
					axis.setAutoRangeIncludesZero(false);
					plot.setRangeAxis(axisNum, axis);

					// Now define the location of the axis, which alternates left/right starting at primary on left.
					plot.setRangeAxisLocation(axisNum, axisNum % 2 == 0 ? AxisLocation.BOTTOM_OR_LEFT : AxisLocation.TOP_OR_RIGHT);
				}
			}
			MinMaxRange range = getTsRange(timeseries, from, to);
			// Only widens the axis, and only while auto-adjust is on; predefined axes keep their
			// given range.
			if (range.min < euAxisAssoc.getMin() && euAxisAssoc.getAutoAdjust()) euAxisAssoc.setMin(range.min);
			if (range.max > euAxisAssoc.getMax() && euAxisAssoc.getAutoAdjust()) euAxisAssoc.setMax(range.max);

			try
			{
				if (timeseries.getProperties() != null)
				{
					System.out.println("Retriveing properties for TimeSeries :" + timeseries.getDisplayName());
					Properties props = timeseries.getProperties();
					// low and high are applied even on predefined axes and after auto-adjust, so
					// they win. A bad number throws, and the properties after it are skipped, but
					// the series is still added. With several series on one axis, the last one's
					// properties stay.
					if (props.getProperty("low") != null) euAxisAssoc.setMin(Double.valueOf(props.getProperty("low")));
					if (props.getProperty("high") != null) euAxisAssoc.setMax(Double.valueOf(props.getProperty("high")));
					if (props.getProperty("color") != null) euAxisAssoc.setColor(props.getProperty("color"));
					if (props.getProperty("legend") != null) euAxisAssoc.setLegend(props.getProperty("legend"));
					if (props.getProperty("position") != null) euAxisAssoc.setPosition(props.getProperty("position"));
					if (props.getProperty("extend") != null) euAxisAssoc.setExtend(Boolean.parseBoolean(props.getProperty("extend")));
					if (props.getProperty("style") != null) euAxisAssoc.setStyle(props.getProperty("style"));
					if (props.getProperty("tickunit") != null)
						euAxisAssoc.setTickUnit(Integer.parseInt(props.getProperty("tickunit")));
					if (props.getProperty("title") != null) euAxisAssoc.setTitle(props.getProperty("title"));

					if (props.getProperty("yaxislabel") != null) euAxisAssoc.setYAxisLabel(props.getProperty("yaxislabel"));
					if (props.getProperty("xaxislabel") != null) euAxisAssoc.setXAxisLabel(props.getProperty("xaxislabel"));
				}
			}
			catch (Exception e)
			{
				Logger.instance().warning("Error retreiving properties from timeseries" + e.getMessage());
			}

			// Add the time series to the dataset associated with this axis.
			System.out.println(
					"Plot adding TS " + tsident.getDisplayName() + ", with " + timeseries.size() + " samples.");

			// The conversion gets this series' own range, not the axis range.
			euAxisAssoc.addSeries(TSConverter.convert(timeseries, from, to, timeZone, range.min, range.max));
			// Only the last series added to an axis is kept; doPlot takes markers and the subtitle
			// from it.
			euAxisAssoc.setCts(timeseries);

		} // end of for-each time series.
	}

	protected MinMaxRange getTsRange(CTimeSeries timeseries, Date from, Date to)
	{
		DataDescriptor tsident = (DataDescriptor) timeseries.getTimeSeriesIdentifier();

		double min = timeseries.getMinValue(0, from, to);
		Limits limits = tsident.getLimits();
		if (limits != null)
		{
			double l;
			// The else-if chain takes the first limit, in the order reject, red, yellow, that is
			// set and lies below the data minimum. With data min 10, reject 0 and red 5 the result
			// is 0; with reject 12 and red 5 it is 5. NEGATIVE_INFINITY marks an unset low limit.
			if ((l = limits.getRejectLowValue()) != Double.NEGATIVE_INFINITY && l < min)
				min = l;
			else if ((l = limits.getRedLowValue()) != Double.NEGATIVE_INFINITY && l < min)
				min = l;
			else if ((l = limits.getYellowLowValue()) != Double.NEGATIVE_INFINITY && l < min)
				min = l;
		}

		double max = timeseries.getMaxValue(1, from, to);
		if (limits != null)
		{
			double l;
			// Same rule for the top, with Double.MAX_VALUE marking an unset high limit.
			if ((l = limits.getRejectHighValue()) != Double.MAX_VALUE && l > max)
				max = l;
			else if ((l = limits.getRedHighValue()) != Double.MAX_VALUE && l > max)
				max = l;
			else if ((l = limits.getYellowHighValue()) != Double.MAX_VALUE && l > max)
				max = l;
		}
		return new MinMaxRange(min, max);
	}

	/**
	 * Define an axis without autorange. Note this does not automatically add any TimeSeries to the axis.
	 * 
	 * @param eu
	 *            engineering units
	 * @param location
	 *            char indicating location of axis (left, right, etc...)
	 * @param min
	 *            minimum value for the axis if autorange is false.
	 * @param max
	 *            maximum value for the axis.
	 * @param multiple
	 *            flag to indicate this is a multiple graph.
	 */
	public void preDefineAxis(EngineeringUnit eu, char location, double min, double max, boolean multiple)
	{
		String lbl = eu.getAbbr() + " (" + eu.getName() + ")";

		NumberAxis axis = new NumberAxis(lbl);
		int axisNum = euAxisMap.size();
		EuAxisAssoc euAxisAssoc = new EuAxisAssoc(eu, axis, axisNum, timeZone);
		euAxisAssoc.setMin(min);
		euAxisAssoc.setMax(max);
		euAxisAssoc.setAutoAdjust(false);
		euAxisAssoc.setMultiple(multiple);

		System.out.println("Predefined new axis [" + euAxisAssoc.getAxisNum() + "] '" + lbl + "' for EU: " + eu.toString()
				+ " " + eu.getFamily() + " " + eu.getMeasures());

		// Add to our map.
		euAxisMap.put(eu.getAbbr(), euAxisAssoc);

		// Add the axis to the plot. This controls the axis scale.
		axis.setAutoRangeIncludesZero(false);
		plot.setRangeAxis(axisNum, axis);

		// Now define the location of the axis; without an explicit side it alternates left/right.
		if (location == 'l' || location == 'L')
		{
			plot.setRangeAxisLocation(axisNum, AxisLocation.BOTTOM_OR_LEFT);
		}
		else if (location == 'r' || location == 'R')
		{
			plot.setRangeAxisLocation(axisNum, AxisLocation.TOP_OR_RIGHT);
		}
		else
		{
			plot.setRangeAxisLocation(axisNum, axisNum % 2 == 0 ? AxisLocation.BOTTOM_OR_LEFT : AxisLocation.TOP_OR_RIGHT);
		}

	}

	/**
	 * For each axis in the euAxisMap, set its range, attach its dataset and renderer to the plot.
	 * 
	 */
	protected void doPlot()
	{
		// Get a sorted list of EU's, so that axes are in order left to right.
		Collection<EuAxisAssoc> vals = euAxisMap.values();
		ArrayList<EuAxisAssoc> sortedVals = new ArrayList<EuAxisAssoc>();
		for (EuAxisAssoc val : vals)
			sortedVals.add(val);
		// The order comes from EuAxisAssoc's own ordering.
		Collections.sort(sortedVals);

		// Now add datasets in order
		int ci = 0;
		for (EuAxisAssoc euAxisAssoc : sortedVals)
		{
			double min = euAxisAssoc.getMin();
			double max = euAxisAssoc.getMax();
			NumberAxis axis = euAxisAssoc.getAxis();
			String eu = euAxisAssoc.getEu().getAbbr();
			String mes = euAxisAssoc.getEu().getMeasures();
			if (mes == null) mes = "unknown";

			// Fixed ranges for some well-known units when the data fits inside them.
			if (eu.equalsIgnoreCase("V") && min > 5. && max < 20.)
			{
				axis.setRange(5., 20.);
			}
			else if (eu.equalsIgnoreCase("degC") && min > -30. && max < 50.)
			{
				axis.setRange(-30., 50.);
			}
			else if (eu.equalsIgnoreCase("degF") && min > -10. && max < 120.)
			{
				axis.setRange(-10., 120.);
			}
			else if (eu.equalsIgnoreCase("deg")) // Degrees
			{
				axis.setRange(0., 360.);
			}
			else
			{
				// Extend min/max by a buffer if the extend flag is set.
				if (euAxisAssoc.getExtend())
				{
					// Pads each side by a fifth of the span: 10 to 20 becomes 8 to 22. A flat
					// range pads by 1, so 5 to 5 becomes 4 to 6.
					double range = max - min;
					double extra = range == 0. ? 1. : range / 5.;
					min -= extra;
					max += extra;
					if (mes.equalsIgnoreCase("velocity")) // never allow min vel to go below zero.
					{
						if (min < 0.) min = 0.;
					}
					System.out.println("Setting axis[" + euAxisAssoc.getAxisNum() + "] range to " + (min) + ", " + max + ", min="
							+ euAxisAssoc.getMin() + ", max=" + euAxisAssoc.getMax() + ", buf=" + extra);
					axis.setRange(min, max);
				}
				else
				{
					// Use the stored min/max as they are.
					axis.setRange(euAxisAssoc.getMin(), euAxisAssoc.getMax());
				}
				// Zero means no tick unit was given.
				if (euAxisAssoc.getTickUnit() != 0)
				{
					axis.setTickUnit(new NumberTickUnit(euAxisAssoc.getTickUnit()));
				}
			}
			TimeSeriesCollection ds = euAxisAssoc.getDataSet();
			int nTs = ds.getSeriesCount();

			// Setup a renderer for this axis.
			XYItemRenderer rend = euAxisAssoc.getRenderer();

			if (rend == null)
			{
				rend = new StandardXYItemRenderer();
			}
			Color color = Color.black; // default in case the loop is never entered!
			for (int j = 0; j < nTs; ++j)
			{
				color = colorList[ci % colorList.length];
				String tseriesColor = euAxisAssoc.getColor();
				if (tseriesColor != null)
				{
					// An axis color replaces the cycled color for every series on that axis.
					color = tsPlotHelper.getColor(tseriesColor);
				}
				rend.setSeriesPaint(j, color);
				ci++;
			}

			if (euAxisAssoc.getStyle() != null) tsPlotHelper.setSeriesStyle(chart, euAxisAssoc.getAxisNum(),
					euAxisAssoc.getStyle());

			// Dataset, renderer and range axis all share the axis number as their index.
			plot.setDataset(euAxisAssoc.getAxisNum(), ds);
			plot.mapDatasetToRangeAxis(euAxisAssoc.getAxisNum(), euAxisAssoc.getAxisNum());
			plot.setRenderer(euAxisAssoc.getAxisNum(), rend);
			// getRenderer() returns the renderer at index 0, so this sets the primary renderer's
			// stroke on every pass.
			plot.getRenderer().setStroke(tsPlotHelper.getStroke("line"));
			// If just one time series for this axis, color axis label

			if (nTs == 1)
			{
				axis.setLabelPaint(color);
				axis.setTickLabelPaint(color);
			}

			if (euAxisAssoc.getYAxisLabel() != null && !euAxisAssoc.getYAxisLabel().equalsIgnoreCase(""))
			{
				axis.setLabel(euAxisAssoc.getYAxisLabel());
			}

			if (euAxisAssoc.getXAxisLabel() != null && !euAxisAssoc.getXAxisLabel().equalsIgnoreCase(""))
			{
				xAxisLabel = euAxisAssoc.getXAxisLabel();
				plot.getDomainAxis().setLabel(xAxisLabel);
			}

			// A predefined axis that no series uses has no markers or site to show.
			if (euAxisAssoc.getCts() == null)
				continue;

			// Markers are drawn only in single-graph mode.
			if (!isMultiple())
			{
				setMarkers(euAxisAssoc.getCts());
			}

			DataDescriptor tsident = (DataDescriptor) euAxisAssoc.getCts().getTimeSeriesIdentifier();

			// Overwritten for each axis, so the last axis in sorted order sets the subtitle. It
			// only shows if the constructor got a subtitle.
			textSubTitle.setText(tsident.getSite().getBriefDescription());
		}
	}

	private void setMarkers(CTimeSeries s)
	{
		System.out.println("Plotting markers for timeseries ");
		// A series without properties has no marks to draw.
		if (s.getProperties() == null)
			return;
		// Markers and Limits
		String appLimit = s.getProperties().getProperty("applymarks");
		// "limits" draws lines from the series limits, "marks" from the properties alone.
		if (appLimit != null && appLimit.equalsIgnoreCase("limits"))
		{
			Limits ll = ((DataDescriptor) s.getTimeSeriesIdentifier()).getLimits();
			if (ll != null) tsPlotHelper.setMarkers(plot, ll, s.getProperties());
		}
		else if (appLimit != null && appLimit.equalsIgnoreCase("marks"))
		{
			tsPlotHelper.setMarkers(plot, s.getProperties());
		}
		// Current time marker
		if (s.getProperties().getProperty("timemark") != null)
		{
			System.out.println("Plotting marker for current time.");
			// The current time is cut back to the start of its minute in the chart time zone.
			double x = (new Minute(new Date(), timeZone).getFirstMillisecond());
			Marker currTime = new ValueMarker(x);
			// set the paint for the marker line
			currTime.setPaint(Color.blue.brighter().darker());
			currTime.setLabel("Current Time");
			// position the label near the top of the plot
			currTime.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
			currTime.setLabelOffset(new RectangleInsets(2.0, 5.0, 2.0, 5.0));
			plot.addDomainMarker(currTime, Layer.BACKGROUND);
		}

		// Chart title
		if (s.getProperties().getProperty("title") != null)
		{
			// A title property replaces the title given to the constructor.
			chart.setTitle(s.getProperties().getProperty("title"));
		}
	}

	// Just a simple class to hold the min and max values of a time series.
	protected class MinMaxRange
	{
		public MinMaxRange(double min, double max)
		{
			this.min = min;
			this.max = max;
		}

		double min;
		double max;
	}

	public boolean isMultiple()
	{
		return multiple;
	}

	public void setMultiple(boolean multiple)
	{
		this.multiple = multiple;
	}
}
