/*
 * Configures JFreeChart XY plots for time series. The domain axis's label rows and date formats
 * are chosen from the span between the first and last samples of a CTimeSeries. Horizontal range
 * markers are drawn for alarm limits and for "mark..." properties, and the Y axis is sized.
 * findMinLmits and findMaxLimits reduce the limit values to one bound each, which
 * setYRangeAxisBoundaries folds into a running range kept in instance fields until
 * resetTsMainMaxMin clears it. Double.MAX_VALUE and Double.NEGATIVE_INFINITY mark an unset upper
 * or lower value throughout, and the stroke and colour name conversions are shared by marker and
 * series styling.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.Limits;

import decodes.tsdb.CTimeSeries;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.var.TimedVariable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimeZone;

import org.jfree.chart.ChartColor;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Month;
import org.jfree.data.time.Week;
import org.jfree.data.time.Year;
import org.jfree.ui.LengthAdjustmentType;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class TimeSeriesPlotHelper {
	private String module = "TimeSeriesPlotHelper";
	/**
	 * Zone ID handed to TimeZone.getTimeZone for every formatter and axis built here, so labels
	 * show times in this zone rather than the JVM default; an unrecognised ID yields GMT, as
	 * TimeZone documents.
	 */
	private String timeZoneStr;
	/**
	 * Running Y range accumulated by setYRangeAxisBoundaries; the sentinel pair set in the
	 * constructor and in resetTsMainMaxMin means nothing has been accumulated yet.
	 */
	private double mainTsMax, mainTsMin;
	public static final String STYLE_LINE = "line";
	public static final String STYLE_DASH = "dash";
	public static final String STYLE_DOT = "dot";

	public TimeSeriesPlotHelper(String timeZoneStr) {
		this.timeZoneStr = timeZoneStr;
		// Same sentinels findMaxLimits and findMinLmits return for "unset", so the first
		// setYRangeAxisBoundaries call stores its range instead of merging.
		mainTsMax = Double.MAX_VALUE;
		mainTsMin = Double.NEGATIVE_INFINITY;
	}

	/**
	 * Set appropriate date axis labels. Since we use seconds-since-1970 as
	 * domain value, there is no way to set a date format in an ordinary
	 * SymbolicAxis.<br>
	 * Therefore use JFreeChart's PeriodAxis instead...
	 * 
	 * @param plot
	 *            the "back end" plot for axis label formatters
	 * @param ts
	 *            CTimeSeries for axis label formatters
	 */
	public void setDomainXAxisLabels(XYPlot plot, CTimeSeries ts) {
		if ((plot == null) || (ts == null))
			return;
		// A null end sample counts as time 0: a null first sample makes the span the last sample's
		// epoch millis (the multi-year branch), a null last sample makes it negative (the one-hour
		// branch).
		TimedVariable start_tv = ts.sampleAt(0);
		long start_millis = start_tv != null ? start_tv.getTime().getTime() : 0;
		TimedVariable stop_tv = ts.sampleAt(ts.size() - 1);
		long stop_millis = stop_tv != null ? stop_tv.getTime().getTime() : 0;

		long delta_millis = stop_millis - start_millis;
		PeriodAxis time_axis = new PeriodAxis("");
		time_axis.setTimeZone(TimeZone.getTimeZone(timeZoneStr));
		// Two label rows, a finer one on top and a coarser one below; only the one-hour branch
		// replaces the array with a single row.
		PeriodAxisLabelInfo[] labelInfo = new PeriodAxisLabelInfo[2];

		// Span thresholds are inclusive: up to one hour shows "HH:mm" only; up to a day, a week or
		// 31 days all use an hour row plus a day row; up to 372 days uses week plus month;
		// anything longer uses month plus year. For example a 3-day series gets "HH" hour labels
		// over "ddMMMyyyy" day labels.
		if (delta_millis <= 60 * 60 * 1000) {
			labelInfo = new PeriodAxisLabelInfo[] { new PeriodAxisLabelInfo(
					Hour.class, zonedFormat("HH:mm"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT, false,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT) };
		} else if (delta_millis <= 24 * 60 * 60 * 1000) { // one day
			labelInfo[0] = new PeriodAxisLabelInfo(Hour.class,
					zonedFormat("HH"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT, false,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
			// The true flag draws divider lines on the coarser row only, so day boundaries are
			// separated while hour labels are not.
			labelInfo[1] = new PeriodAxisLabelInfo(Day.class,
					zonedFormat("ddMMMyyyy"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT, true,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
		} else if (delta_millis <= 7 * 24 * 60 * 60 * 1000) { // one week
			labelInfo[0] = new PeriodAxisLabelInfo(Hour.class,
					zonedFormat("HH"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT, false,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
			labelInfo[1] = new PeriodAxisLabelInfo(Day.class,
					zonedFormat("ddMMMyyyy"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT, true,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
		} else if (delta_millis <= 31L * 24 * 60 * 60 * 1000) { // one month or
																// so
			labelInfo[0] = new PeriodAxisLabelInfo(Hour.class,
					zonedFormat("HH"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT, false,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
			labelInfo[1] = new PeriodAxisLabelInfo(Day.class,
					zonedFormat("ddMMMyyyy"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT, true,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
		} else if (delta_millis <= 372L * 24 * 60 * 60 * 1000) { // one year
			labelInfo[0] = new PeriodAxisLabelInfo(Week.class,
					zonedFormat("d"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT, false,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
			labelInfo[1] = new PeriodAxisLabelInfo(Month.class,
					zonedFormat("MMMyyyy"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT, true,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
		} else {
			labelInfo[0] = new PeriodAxisLabelInfo(Month.class,
					zonedFormat("MMM"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT, false,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
			labelInfo[1] = new PeriodAxisLabelInfo(Year.class,
					zonedFormat("yyyy"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT, true,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
		}

		time_axis.setLabelInfo(labelInfo);
		plot.setDomainAxis(time_axis);
	}

	private SimpleDateFormat zonedFormat(String pattern) {
		// Each label row gets its own formatter set to the helper's zone, so the axis text matches
		// the zone set on the PeriodAxis itself.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone(timeZoneStr));
		return format;
	}

	public void setXAxis(XYPlot plot, CTimeSeries ts) {
		if ((plot == null) || (ts == null))
			return;
		DateFormat tz_formatter = null;
		DateFormat year_formatter = null;
		Class<?> smallestPeriod = null;
		Class<?> middlePeriod = null;
		Class<?> largestPeriod = null;
		String axisPrompt = "";

		// Unlike setDomainXAxisLabels, a null first or last sample leaves the plot's axis
		// untouched.
		Date start = ts.sampleAt(0) != null ? ts.sampleAt(0).getTime() : null;
		Date end = ts.sampleAt(ts.size() - 1) != null ? ts
				.sampleAt(ts.size() - 1).getTime() : null;
		TimeZone tz = TimeZone.getTimeZone(timeZoneStr);
		if (start == null || end == null)
			return;
		long delta_millis = end.getTime() - start.getTime();
		// 14 days is 1,209,600,000 ms, which still fits in int arithmetic; the yearly bound below
		// uses 365L to avoid overflow.
		if (delta_millis < (14 * 24 * 60 * 60 * 1000)) // less than two weeks
		{
			tz_formatter = new SimpleDateFormat("HH");
			year_formatter = new SimpleDateFormat("d-MMM");
			smallestPeriod = Hour.class;
			middlePeriod = Hour.class;
			largestPeriod = org.jfree.data.time.Day.class;
			// The axis title names the zone for hour and day scales; the month/year scale omits
			// it.
			axisPrompt = "Hour/Date (" + tz.getDisplayName() + ")";
		} else if (delta_millis < 365L * 24 * 60 * 60 * 1000) // less than a year
		{
			tz_formatter = new SimpleDateFormat("d");
			year_formatter = new SimpleDateFormat("MMM-yyyy");
			smallestPeriod = org.jfree.data.time.Day.class;
			middlePeriod = org.jfree.data.time.Day.class;
			largestPeriod = org.jfree.data.time.Month.class;
			axisPrompt = "Day/Month (" + tz.getDisplayName() + ")";
		} else {
			tz_formatter = new SimpleDateFormat("MMM");
			year_formatter = new SimpleDateFormat("yyyy");
			smallestPeriod = org.jfree.data.time.Month.class;
			middlePeriod = org.jfree.data.time.Month.class;
			largestPeriod = org.jfree.data.time.Year.class;
			axisPrompt = "Month/Year";
		}
		// Both formatters must carry the zone, otherwise labels would be cut at JVM-default
		// boundaries while the axis periods use tz.
		tz_formatter.setTimeZone(tz);
		year_formatter.setTimeZone(tz);
		// info2 is never placed on the axis; it only supplies default padding, font, paint and
		// divider stroke/paint for info0.
		PeriodAxisLabelInfo info2 = new PeriodAxisLabelInfo(Hour.class,
				tz_formatter);
		PeriodAxis myPeriodAxis = new PeriodAxis(axisPrompt);
		// With auto-range, the axis range is built from whole periods of the smallest class, e.g.
		// whole hours for a series shorter than two weeks.
		myPeriodAxis.setAutoRangeTimePeriodClass(smallestPeriod);
		// Dividers on the finer row are drawn only when the span is under 60*24*60000 = 86,400,000
		// ms (one day); a 3-day series therefore gets none, and spans of two weeks or more never
		// do.
		PeriodAxisLabelInfo info0 = new PeriodAxisLabelInfo(middlePeriod,
				tz_formatter, info2.getPadding(), info2.getLabelFont(),
				info2.getLabelPaint(), (delta_millis < 60 * 24 * 60000),
				info2.getDividerStroke(), info2.getDividerPaint());
		PeriodAxisLabelInfo info1 = new PeriodAxisLabelInfo(largestPeriod,
				year_formatter);

		myPeriodAxis.setLabelInfo(new PeriodAxisLabelInfo[] { info0, info1 });
		myPeriodAxis.setTimeZone(tz);
		plot.setDomainAxis(myPeriodAxis);
	}

	public void setXDateAxis(XYPlot plot, CTimeSeries ts) {
		if ((plot == null) || (ts == null))
			return;
		Date start = ts.sampleAt(0) != null ? ts.sampleAt(0).getTime() : null;
		Date end = ts.sampleAt(ts.size() - 1) != null ? ts
				.sampleAt(ts.size() - 1).getTime() : null;
		// Precondition: the plot's domain axis must already be a DateAxis, or this cast throws
		// ClassCastException; the cast runs before the null-sample check.
		DateAxis dateAxis = (DateAxis) plot.getDomainAxis();
		if (start == null || end == null)
			return;
		long delta_millis = end.getTime() - start.getTime();
		// Spans of one day or less keep the DateAxis's own tick formatting.
		if (delta_millis <= 24 * 60 * 60 * 1000) {
			return;
		}
		SimpleDateFormat dateFormat = null;
		// Under a year the format keeps minutes, giving ticks like "5Mar,14:30"; longer spans show
		// the year and hour only.
		if (delta_millis < 365L * 24 * 60 * 60 * 1000) {
			dateFormat = new SimpleDateFormat("dMMM,HH:mm");
		} else {
			dateFormat = new SimpleDateFormat("dMMMyyyy,HH");
		}
		dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneStr));
		dateAxis.setDateFormatOverride(dateFormat);
	}

	/**
	 * sets the 4 markers from the value limits
	 * 
	 * @param plot
	 *            ,limits, properties
	 */
	public void setMarkers(XYPlot plot, Limits limits, Properties props) {
		// Markers are added only when limits exist and value limits are enabled; each of the four
		// levels is skipped while it holds its unset sentinel.
		if (limits == null)
			return;
		if (!limits.getValueLimitsEnabled())
			return;

		double value = limits.getRedHighValue();
		if (value != Double.MAX_VALUE) {
			Marker marker = new ValueMarker(value);
			marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			marker.setPaint(Color.RED);

			// Property keys are looked up case-insensitively; when no label is configured the key
			// name itself ("VRH") becomes the label.
			if (PropertiesUtil.getIgnoreCase(props, "VRH") != null) {
				marker.setLabel(PropertiesUtil.getIgnoreCase(props, "VRH"));
			} else
				marker.setLabel("VRH");

			// Label sits at the bottom-right of the marker line, with its text hanging from the
			// top-right, so it reads just under the line.
			marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
			// Applied after paint and label so a "warningstyle" property can restyle the line;
			// without it the marker keeps ValueMarker's default stroke.
			setStrokeStyle(props, marker);
			plot.addRangeMarker(marker);
		}

		value = limits.getRedLowValue();
		if (value != Double.NEGATIVE_INFINITY) {
			Marker marker = new ValueMarker(value);
			marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			marker.setPaint(Color.RED);
			if (PropertiesUtil.getIgnoreCase(props, "VRL") != null) {
				marker.setLabel(PropertiesUtil.getIgnoreCase(props, "VRL"));
			} else
				marker.setLabel("VRL");

			marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
			setStrokeStyle(props, marker);
			plot.addRangeMarker(marker);
		}

		value = limits.getYellowHighValue();
		if (value != Double.MAX_VALUE) {
			Marker marker = new ValueMarker(value);
			marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			marker.setPaint(ChartColor.DARK_YELLOW);
			if (PropertiesUtil.getIgnoreCase(props, "VYH") != null)
				marker.setLabel(PropertiesUtil.getIgnoreCase(props, "VYH"));
			else
				marker.setLabel("VYH");
			marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
			setStrokeStyle(props, marker);
			plot.addRangeMarker(marker);
		}

		value = limits.getYellowLowValue();
		if (value != Double.NEGATIVE_INFINITY) {
			Marker marker = new ValueMarker(value);
			marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			marker.setPaint(ChartColor.DARK_YELLOW);
			if (PropertiesUtil.getIgnoreCase(props, "VYL") != null)
				marker.setLabel(PropertiesUtil.getIgnoreCase(props, "VYL"));
			else
				marker.setLabel("VYL");
			marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
			setStrokeStyle(props, marker);
			plot.addRangeMarker(marker);
		}
	}// set value limits or warning markers

	/**
	 * sets the stroke style for the 4 markers
	 * 
	 * @param Properties
	 *            ,Marker
	 */
	public void setStrokeStyle(Properties props, Marker marker) {
		// Only when a "warningstyle" property is present is the stroke replaced; an unknown style
		// name gives a solid 1.5 line via toStroke.
		if (props != null && marker != null
				&& PropertiesUtil.getIgnoreCase(props, "warningstyle") != null)
			marker.setStroke(toStroke(PropertiesUtil.getIgnoreCase(props,
					"warningstyle")));
	}// set the stroke style for warning markers

	/**
	 * sets a marker for each "mark..." property, with optional color, label
	 * and style properties
	 * 
	 * @param plot
	 *            , Properties
	 */
	public void setMarkers(XYPlot plot, Properties props) {
		if (props == null)
			return;

		// Every key starting with "mark" defines one marker; its companions use the key as a
		// suffix, e.g. mark1=12.5, colormark1=red, labelmark1=Flood, stylemark1=dot give a red
		// dotted line at 12.5 labelled Flood. Companion keys start with "color", "label" or
		// "style", so they are never taken as markers themselves.
		Iterator<?> it = props.keySet().iterator();
		while (it.hasNext()) {
			// Precondition: every key in props must be a String, or this cast throws
			// ClassCastException.
			String property = (String) it.next();
			Double mark = 0.0;
			String color = "black";
			String labelName = "";
			String styleName = STYLE_DASH;

			if (property.startsWith("mark")) {
				if (props.getProperty(property) != null)
					mark = Double.valueOf(props.getProperty(property));
				if (mark != null) {
					if (props.getProperty("color" + property) != null)
						color = props.getProperty("color" + property);

					if (props.getProperty("label" + property) != null)
						labelName = props.getProperty("label" + property);

					if (props.getProperty("style" + property) != null)
						styleName = props.getProperty("style" + property);

					// Defaults used when companions are absent: black, empty label, dashed stroke.
					Marker marker = new ValueMarker(mark);
					marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
					marker.setPaint(getColor(color));
					marker.setLabel(labelName);
					marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
					marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
					marker.setStroke(toStroke(styleName));
					plot.addRangeMarker(marker);
				}
			}

		}
	}

	/**
	 * Finds the min value to be set as min for Y axis
	 * 
	 * @param limits
	 * @return
	 */
	public double findMinLmits(Limits limits) {
		// Returns the smallest of the reject-low, red-low and yellow-low values that is not at the
		// NEGATIVE_INFINITY sentinel, or the sentinel when none is set or limits are off. Trace:
		// reject unset, red 2, yellow 5 gives min 2; reject unset, red unset, yellow 3 first sets
		// min to the sentinel, then the second test replaces it with 3.
		double min = Double.NEGATIVE_INFINITY;
		if (limits != null) {
			if (limits.getValueLimitsEnabled()) {
				double rejectL = limits.getRejectLowValue();
				double redLowVal = limits.getRedLowValue();
				double yellowLowVal = limits.getYellowLowValue();
				if ((rejectL == Double.NEGATIVE_INFINITY)
						&& (redLowVal == Double.NEGATIVE_INFINITY)
						&& (yellowLowVal == Double.NEGATIVE_INFINITY)) {
					return min;
				}
				// else we have set valid values for either of these
				if (((rejectL < redLowVal) && (rejectL != Double.NEGATIVE_INFINITY))
						|| (redLowVal == Double.NEGATIVE_INFINITY)) {
					min = rejectL;
					Logger.instance().debug3("min in rejectL < redL  min = "
							+ min);
				} else {
					min = redLowVal;
					Logger.instance().debug3(
							"min in rejectL < redL else min=" + min);
				}
				// The second clause lets yellow replace a min still at the sentinel; if yellow is
				// also unset, min stays at the sentinel.
				if (((yellowLowVal < min) && (yellowLowVal != Double.NEGATIVE_INFINITY))
						|| (min == Double.NEGATIVE_INFINITY)) {
					min = yellowLowVal;
					Logger.instance().debug3(
							"min in yellowL < min  min = " + min);
				}
			} // endif Limits enabled

		}// limits != null
		return min;
	}

	/**
	 * Finds the max value to be set as max for Y axis
	 * 
	 * @param limits
	 * @return
	 */
	public double findMaxLimits(Limits limits) {
		// Mirror of findMinLmits: returns the largest of the reject-high, red-high and yellow-high
		// values not at the Double.MAX_VALUE sentinel, or the sentinel when none is set or limits
		// are off. E.g. reject 50, red unset, yellow 40 gives 50.
		double max = Double.MAX_VALUE;
		if (limits != null) {
			if (limits.getValueLimitsEnabled()) {
				double rejectH = limits.getRejectHighValue();
				double redHighV = limits.getRedHighValue();
				double yellowHighV = limits.getYellowHighValue();
				if ((rejectH == Double.MAX_VALUE)
						&& (redHighV == Double.MAX_VALUE)
						&& (yellowHighV == Double.MAX_VALUE))
					return max;
				// else we have set valid values for either of these
				if (((rejectH > redHighV) && (rejectH != Double.MAX_VALUE))
						|| (redHighV == Double.MAX_VALUE)) {
					max = rejectH;
					Logger.instance().debug3(
							"max in rejectH > redH = " + max);
				} else {
					max = redHighV;
					Logger.instance().debug3(
							"max in rejectH > redH else = " + max);
				}
				if (((yellowHighV > max) && (yellowHighV != Double.MAX_VALUE))
						|| (max == Double.MAX_VALUE)) {
					max = yellowHighV;
					Logger.instance()
							.debug3("max in yellowH > max = " + max);
				}
			} // endif Limits enabled
		}// limits != null
		return max;
	}

	/**
	 * Find the proper range for Y-axis. The range covers the series max/min
	 * and any limits that are set, and is widened to include the range stored
	 * from earlier calls until resetTsMainMaxMin() is called. A fifth of the
	 * span is added below and a tenth above (1 each if the span is zero).
	 * 
	 * @param rngAxis
	 *            Y Axis to be modified
	 * @param max
	 *            , min limits
	 * @param maxTS
	 *            , minTS series max and min
	 */
	public void setYRangeAxisBoundaries(NumberAxis rngAxis, double max,
			double min, double maxTS, double minTS) {
		// Index 0 holds the top of the range, index 1 the bottom.
		double limits[] = new double[2];
		// rngAxis type=Number axis

		if ((max == Double.MAX_VALUE) && (min == Double.NEGATIVE_INFINITY)) {
			limits[0] = maxTS;
			limits[1] = minTS;
		} else if ((max != Double.MAX_VALUE) && (min != Double.NEGATIVE_INFINITY)) {
			limits[0] = max > maxTS ? max : maxTS;
			limits[1] = min < minTS ? min : minTS;
		} else if ((max != Double.MAX_VALUE) && (min == Double.NEGATIVE_INFINITY)) {
			limits[0] = max > maxTS ? max : maxTS;
			limits[1] = max < minTS ? max : minTS;
		} else if ((max == Double.MAX_VALUE) && (min != Double.NEGATIVE_INFINITY)) {
			limits[1] = min < minTS ? min : minTS;
			limits[0] = min > maxTS ? min : maxTS;
		} else {
			limits[0] = Double.MAX_VALUE;
			limits[1] = Double.NEGATIVE_INFINITY;
		}

		// Once a range is stored it only ever widens; the stored values include limits as well as
		// series data, so several series drawn in turn share one axis covering all of them.
		if (mainTsMin != Double.NEGATIVE_INFINITY
				&& mainTsMax != Double.MAX_VALUE) {
			limits[1] = limits[1] < mainTsMin ? limits[1] : mainTsMin;
			limits[0] = limits[0] > mainTsMax ? limits[0] : mainTsMax;
			mainTsMin = limits[1];
			mainTsMax = limits[0];
		} else {
			mainTsMin = limits[1];
			mainTsMax = limits[0];
		}
		// Padding is a fifth of the span below and a tenth above: top 110, bottom 10 give span 100
		// and axis -10 to 120; a zero span such as 5..5 gives 4 to 6.
		double axisDim = limits[0] - limits[1];
		double bOffset = axisDim != 0 ? axisDim / 5 : 1;
		double tOffset = axisDim != 0 ? axisDim / 10 : 1;

		rngAxis.setRange(limits[1] - bOffset, limits[0] + tOffset);
	}

	/**
	 * resets the TS main range for Y axis.
	 */
	public void resetTsMainMaxMin() {
		// Call before plotting a new chart so its axis is not widened by a previous chart's range.
		mainTsMin = Double.NEGATIVE_INFINITY;
		mainTsMax = Double.MAX_VALUE;
	}

	/**
	 * return Stroke with dash, default or dot view by the input style name.
	 * 
	 * @param String
	 *            style
	 * @return Stroke
	 */

	private BasicStroke toStroke(String style) {
		// Returns null for a null style; every non-null name gets width 1.5, and unrecognised
		// names fall back to a solid line.
		BasicStroke stroke = null;
		if (style != null) {
			float dash1[] = { 5.0f };
			float dot1[] = { 1.5f };
			if (style.equalsIgnoreCase(STYLE_LINE)) {
				stroke = new BasicStroke(1.5f);
			} else if (style.equalsIgnoreCase(STYLE_DASH)) {
				// Dash pattern of 5 units on, 5 off; the dot pattern below is 1.5 on, 1.5 off with
				// a miter limit of 2.
				stroke = new BasicStroke(1.5f, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
			} else if (style.equalsIgnoreCase(STYLE_DOT)) {
				stroke = new BasicStroke(1.5f, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 2.0f, dot1, 0.0f);
			} else {
				stroke = new BasicStroke(1.5f);
			}
		}
		return stroke;
	}

	/**
	 * Set the stroke for the series from the style name
	 * 
	 * @param chart
	 * @param int index
	 * @param String
	 * 
	 */

	public void setSeriesStyle(JFreeChart chart, int series, String style) {
		// A null style returns before toStroke, so renderers never receive a null stroke from
		// here.
		if (chart == null || style == null)
			return;

		BasicStroke stroke = toStroke(style);
		Plot plot = chart.getPlot();

		if (plot instanceof CategoryPlot) {
			CategoryPlot catPlot = chart.getCategoryPlot();
			CategoryItemRenderer renderer = catPlot.getRenderer();
			// Renderer failures are written to standard error and not rethrown, so one bad series
			// does not stop the caller.
			try {
				renderer.setSeriesStroke(series, stroke);
			} catch (Exception e) {
				System.err.println("Error setting style '" + style
						+ "' for series '" + series + "' of chart '" + chart
						+ "': " + e);
			}
		} else if (plot instanceof XYPlot) {
			XYItemRenderer renderer = chart.getXYPlot().getRenderer();

			try {
				renderer.setSeriesStroke(series, stroke);
			} catch (Exception e) {
				System.err.println("Error setting style '" + style
						+ "' for series '" + series + "' of chart '" + chart
						+ "': " + e);
			}
		} else
			System.out.println("setSeriesColor() unsupported plot: " + plot);
	}

	/**
	 * Converts a style name (line, dash, dot) to a Sun AWT Stroke
	 * 
	 * @param String
	 * 
	 * @return Stroke object
	 */
	public Stroke getStroke(String style) {
		// Same mapping as toStroke, including null for a null style.
		return toStroke(style);
	}

	/**
	 * Set the color for the series
	 * 
	 * @param chart
	 * @param int index
	 * @param Color
	 * 
	 */

	public void setSeriesColor(JFreeChart chart, int series, Color color) {
		if (chart == null)
			return;
		Plot plot = chart.getPlot();
		// Category, pie and XY plots are coloured; any other plot type is only reported on
		// standard output, and any exception is logged and swallowed.
		try {
			if (plot instanceof CategoryPlot) {
				CategoryPlot catPlot = chart.getCategoryPlot();
				CategoryItemRenderer renderer = catPlot.getRenderer();

				renderer.setSeriesPaint(series, color);
			} else if (plot instanceof PiePlot) {
				((PiePlot) chart.getPlot()).setSectionPaint(series, color);
			} else if (plot instanceof XYPlot) {
				XYPlot xyPlot = chart.getXYPlot();
				XYItemRenderer renderer = xyPlot.getRenderer();

				renderer.setSeriesPaint(series, color);
			} else
				System.out.println("setSeriesColor() unsupported plot: " + plot);
		} catch (Exception e) {
			System.err.println("Error setting color '" + color + "' for series '"
					+ series + "' of chart '" + chart + "': " + e);
		}
	}

	/**
	 * Converts a color name (red, black, etc.) to a Sun AWT Color
	 * 
	 * @param s
	 *            color name; unknown names give black
	 * @return AWT color for this name.
	 */
	public Color getColor(String s) {
		// A null name returns pure black untouched; any non-null name, known or not, passes
		// through the brighten/darken pair below.
		Color ret = Color.black;
		if (s != null) {
			if (s.equalsIgnoreCase("red"))
				ret = Color.red;
			else if (s.equalsIgnoreCase("black"))
				ret = Color.black;
			else if (s.equalsIgnoreCase("blue"))
				ret = Color.blue;
			else if (s.equalsIgnoreCase("yellow"))
				ret = Color.yellow;
			else if (s.equalsIgnoreCase("green"))
				ret = Color.green;
			else if (s.equalsIgnoreCase("gray"))
				ret = Color.gray;
			else if (s.equalsIgnoreCase("pink"))
				ret = Color.pink;
			else if (s.equalsIgnoreCase("orange"))
				ret = Color.orange;
			else if (s.equalsIgnoreCase("white"))
				ret = Color.white;
			else if (s.equalsIgnoreCase("cyan"))
				ret = Color.cyan;
			else if (s.equalsIgnoreCase("darkgray"))
				ret = Color.darkGray;
			else if (s.equalsIgnoreCase("magenta"))
				ret = Color.magenta;
			else if (s.equalsIgnoreCase("lightgray"))
				ret = Color.lightGray;

			// brighter then darker does not restore the colour: red (255,0,0) stays (255,0,0)
			// after brighter and becomes (178,0,0) after darker, and black becomes (3,3,3) then
			// (2,2,2).
			ret = ret.brighter();
			ret = ret.darker();
		}

		return ret;
	}
}
