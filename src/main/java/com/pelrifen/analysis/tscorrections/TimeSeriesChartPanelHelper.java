/*
 * Configures JFreeChart XYPlot axes and limit markers for a chart of a CTimeSeries. The three
 * domain-axis methods each measure the time from the first to the last sample and pick label
 * formats by that span, either installing a new PeriodAxis or overriding the format of the plot's
 * existing DateAxis, all in the time zone given at construction. For the y axis, setMarkers draws
 * a horizontal line for each set limit, findMinLmits and findMaxLimits reduce the low and high
 * limits to one bound each, and setYRangeAxisBoundaries merges those bounds with the data range.
 * Limits use Double.MAX_VALUE for an unset high and Double.NEGATIVE_INFINITY for an unset low, and
 * the same pair marks the stored y range as empty. That stored range only widens across calls
 * until resetTsMainMaxMin clears it.
 */
package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.Limits;

import decodes.tsdb.CTimeSeries;

import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jfree.chart.ChartColor;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Month;
import org.jfree.data.time.Week;
import org.jfree.data.time.Year;
import org.jfree.ui.LengthAdjustmentType;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class TimeSeriesChartPanelHelper
{
	private String module = "TimeSeriesChartPanelHelper";
	
	/** Time zone used for the X axis. */
	private String timeZoneStr;
	
	/**
	 * Lowest and highest y values, before padding, stored by the previous setYRangeAxisBoundaries
	 * call; the sentinel pair means no call since construction or the last reset.
	 */
	private double mainTsMax;
	private double mainTsMin;
	
	public TimeSeriesChartPanelHelper(String timeZoneStr)
	{
		super();
		// Kept as an ID and resolved with TimeZone.getTimeZone on every use; an ID that Java does
		// not recognise resolves to GMT.
		this.timeZoneStr = timeZoneStr;
		// Start from the unset pair so the first setYRangeAxisBoundaries call takes its inputs
		// without merging.
		mainTsMax = Double.MAX_VALUE;
		mainTsMin = Double.NEGATIVE_INFINITY;
	}
	
	/**
	 * Replaces the plot's domain axis with a PeriodAxis whose label rows depend on the span
	 * between the end samples. A null end sample counts as time 0: a missing first sample makes
	 * the span huge and picks month/year labels, a missing last sample makes it negative and picks
	 * the hour-only labels.
	 */
	public void setDomainXAxisLabels(XYPlot plot, CTimeSeries tseries)
	{
		if(plot == null || tseries == null)
			return;
		
		long sd = 0L;
		TimedVariable tv = tseries.sampleAt(0);
		if(tv != null)
			sd = tv.getTime().getTime();
		
		tv = tseries.sampleAt(tseries.size()-1);
		long ed = 0L;
		if(tv != null)
			ed = tv.getTime().getTime();
		
		// Example: samples at 06:00 one day and 05:00 the next give r = 82,800,000 ms (23 hours),
		// which fails the one-hour test and passes the one-day test, so hours appear over
		// ddMMMyyyy dates.
		long r = ed - sd;
		PeriodAxis xAxis = new PeriodAxis("");
		xAxis.setTimeZone(TimeZone.getTimeZone(timeZoneStr));
		// Two slots for the usual pair of rows; the one-hour branch replaces the array with a
		// single row.
		PeriodAxisLabelInfo[] info = new PeriodAxisLabelInfo[2];
		// display only hour and minute (range
		// 1hr) 01:00, 02:00, 03:00 ... 23:00

		// display hour and date only (range
		// 24hrs) 07 10Jul2008, 08, 09, 10 11Jul2008, 11, 12
		if(r <= 60 * 60 * 1000) // 1 hour
		{
			// Only one row here, so the axis shows HH:mm labels with no date row beneath.
			info = new PeriodAxisLabelInfo[] {
				new PeriodAxisLabelInfo(Hour.class,
					new SimpleDateFormat("HH:mm"),
					PeriodAxisLabelInfo.DEFAULT_INSETS,
					PeriodAxisLabelInfo.DEFAULT_FONT,
					PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT,
					false, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
					PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT) };
		}
		else if(r <= 24 * 60 * 60 * 1000) // 1 day
		{
			// The one-day, seven-day and 31-day branches build the same two rows: hours with no
			// dividers, and days with dividers drawn between them.
			info[0] = new PeriodAxisLabelInfo(Hour.class,
				new SimpleDateFormat("HH"),
				PeriodAxisLabelInfo.DEFAULT_INSETS,
				PeriodAxisLabelInfo.DEFAULT_FONT,
				PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT,
				false, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
				PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
			info[1] = new PeriodAxisLabelInfo(Day.class,
				new SimpleDateFormat("ddMMMyyyy"),
				PeriodAxisLabelInfo.DEFAULT_INSETS,
				PeriodAxisLabelInfo.DEFAULT_FONT,
				PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT,
				true, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
				PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
		}
		// display hours and day only (range 7 days)
		// 01, 02, 03 14Mar2008, 04, 05, 06 15Mar2008
		else if(r <= 7 * 24 * 60 * 60 * 1000) // up to 7 days
		{
			info[0] = new PeriodAxisLabelInfo(Hour.class,
				new SimpleDateFormat("HH"),
				PeriodAxisLabelInfo.DEFAULT_INSETS,
				PeriodAxisLabelInfo.DEFAULT_FONT,
				PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT,
				false, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
				PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
			info[1] = new PeriodAxisLabelInfo(Day.class,
				new SimpleDateFormat("ddMMMyyyy"),
				PeriodAxisLabelInfo.DEFAULT_INSETS,
				PeriodAxisLabelInfo.DEFAULT_FONT,
				PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT,
				true, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
				PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
		}
		// display hours and day only (range one month)
		else if(r <= 31L * 24 * 60 * 60 * 1000) // up to 31 days
		{
			// The L suffix keeps this product and the next in long arithmetic; 31 days is
			// 2,678,400,000 ms, above the int maximum of 2,147,483,647, while the 7-day product of
			// 604,800,000 still fits an int.
			info[0] = new PeriodAxisLabelInfo(Hour.class,
				new SimpleDateFormat("HH"),
				PeriodAxisLabelInfo.DEFAULT_INSETS,
				PeriodAxisLabelInfo.DEFAULT_FONT,
				PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT,
				false, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
				PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
			info[1] = new PeriodAxisLabelInfo(Day.class,
				new SimpleDateFormat("ddMMMyyyy"),
				PeriodAxisLabelInfo.DEFAULT_INSETS,
				PeriodAxisLabelInfo.DEFAULT_FONT,
				PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT,
				true, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
				PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
		}
		// display week and month (range more than a month)
		// 1 8 15 Jul2008
		else if(r <= 12L * 31 * 24 * 60 * 60 * 1000) // up to 12 * 31 days
		{
			// Between 31 and 372 days, weekly day-of-month ticks sit over MMMyyyy month labels.
			info[0] = new PeriodAxisLabelInfo(Week.class,
				new SimpleDateFormat("d"),
				PeriodAxisLabelInfo.DEFAULT_INSETS,
				PeriodAxisLabelInfo.DEFAULT_FONT,
				PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT,
				false, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
				PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
			info[1] = new PeriodAxisLabelInfo(Month.class,
				new SimpleDateFormat("MMMyyyy"),
				PeriodAxisLabelInfo.DEFAULT_INSETS,
				PeriodAxisLabelInfo.DEFAULT_FONT,
				PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT,
				true, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
				PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
		}
		// display month and year (range more than 12 * 31 days)
		// Jul, Aug, Sep 2008
		else
		{
			// Spans over 372 days show month names over years.
			info[0] = new PeriodAxisLabelInfo(Month.class,
				new SimpleDateFormat("MMM"),
				PeriodAxisLabelInfo.DEFAULT_INSETS,
				PeriodAxisLabelInfo.DEFAULT_FONT,
				PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT,
				false, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
				PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
			info[1] = new PeriodAxisLabelInfo(Year.class,
				new SimpleDateFormat("yyyy"),
				PeriodAxisLabelInfo.DEFAULT_INSETS,
				PeriodAxisLabelInfo.DEFAULT_FONT,
				PeriodAxisLabelInfo.DEFAULT_LABEL_PAINT,
				true, PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
				PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
		}

		xAxis.setLabelInfo(info);
		// The new axis replaces the plot's current domain axis, so settings made on the old one do
		// not carry over.
		plot.setDomainAxis(xAxis);
	}

	/**
	 * Installs a titled PeriodAxis with three scales: under 14 days hour over day, under 365 days
	 * day over month, otherwise month over year. Unlike setDomainXAxisLabels it leaves the plot
	 * unchanged when either end sample is missing.
	 */
	public void setXAxis(XYPlot plot, CTimeSeries tseries)
	{
		if(plot == null || tseries == null)
			return;

		TimedVariable tv = tseries.sampleAt(0);
		Date sd = null;
		if (tv != null)
			sd = tv.getTime();

		tv = tseries.sampleAt(tseries.size() - 1);
		Date ed = null;
		if (tv != null)
			ed = tv.getTime();

		TimeZone tz = TimeZone.getTimeZone(timeZoneStr);

		SimpleDateFormat sdf1, sdf2;
		Class<?> periodClass1, periodClass2, autoRangeClass; 
		String axisLabel;

		// Both end samples must exist here, because sd and ed are dereferenced below.
		if (sd == null || ed == null)
			return;
		// Example: a 30-day span is 2,592,000,000 ms, not under the 14-day 1,209,600,000 but under
		// 365 days, so days are labelled over MMM-yyyy months.
		long r = ed.getTime() - sd.getTime();

		if (r < 2 * 7 * 24 * 60 * 60 * 1000)// display hour and date only (range less than 14days)
		{
			// 06, 07, 08, 09, 10, 11, 12 10-Jul, 13,
			// 14, 15, 16, 17, 18, 19 17-Jul
			sdf1 = new SimpleDateFormat("HH");
			sdf2 = new SimpleDateFormat("d-MMM");
			autoRangeClass =  Hour.class;
			periodClass1 = Hour.class;
			periodClass2 = Day.class;
			axisLabel = "Hour/Date (" + tz.getDisplayName() + ")";
		}
		else if (r < 365L * 24 * 60 * 60 * 1000) // display day and month only (range less than one year)
		{
			// 20, 21, 22, 23, 24, 25, 26 Mar-2008, 27,
			// 28, 29, 30, 31 Apr-2008 1, 2, 3, 4,
			// 5, 6, 7 May-2008
			sdf1 = new SimpleDateFormat("d");
			sdf2 = new SimpleDateFormat("MMM-yyyy");
			autoRangeClass =  Day.class;
			periodClass1 = Day.class;
			periodClass2 = Month.class;
			axisLabel = "Day/Month (" + tz.getDisplayName() + ")";
		}
		else
		{
			// Jul, Aug, Sep, Oct,
			// Nov, Dec, Jan, Feb
			sdf1 = new SimpleDateFormat("MMM");
			sdf2 = new SimpleDateFormat("yyyy");
			autoRangeClass =  Month.class;
			periodClass1 = Month.class;
			periodClass2 = Year.class;
			axisLabel = "Month/Year";
		}

		// Formatting in the axis zone makes each label name the period it sits under.
		sdf1.setTimeZone(tz);
		sdf2.setTimeZone(tz);

		// Built only to borrow the default padding, font, paint and divider stroke and paint for
		// the first row.
		PeriodAxisLabelInfo default7Info = new PeriodAxisLabelInfo(Hour.class, sdf1);
		// The first row draws dividers only for spans under one day; the second row takes all
		// library defaults.
		PeriodAxisLabelInfo[] info = { 
			(new PeriodAxisLabelInfo(periodClass1, sdf1, default7Info.getPadding(), default7Info.getLabelFont(),
					default7Info.getLabelPaint(), (r < 24 * 60 * 60 * 1000), default7Info.getDividerStroke(),
					default7Info.getDividerPaint())
			), 
			new PeriodAxisLabelInfo(periodClass2, sdf2)
		};

		PeriodAxis xAxis = new PeriodAxis(axisLabel);
		// With auto range on, the axis ends are set from whole periods of this class around the
		// data.
		xAxis.setAutoRangeTimePeriodClass(autoRangeClass);
		xAxis.setLabelInfo(info);
		xAxis.setTimeZone(tz);
		plot.setDomainAxis(xAxis);
	}

	/**
	 * Keeps the plot's existing domain axis and only overrides its tick format. The axis must
	 * already be a DateAxis, or the cast throws ClassCastException, and the cast runs before the
	 * end samples are checked.
	 */
	public void setXDateAxis(XYPlot plot, CTimeSeries tseries)
	{
		if (plot == null || tseries == null)
			return;

		TimedVariable tv = tseries.sampleAt(0);
		Date sd = null;
		if (tv != null)
			sd = tv.getTime();

		tv = tseries.sampleAt(tseries.size() - 1);
		Date ed = null;
		if (tv != null)
			ed = tv.getTime();

		DateAxis dataAxis = (DateAxis) plot.getDomainAxis();
		SimpleDateFormat sdf;

		if (sd == null || ed == null)
			return;
		long r = ed.getTime() - sd.getTime();

		// At one day or less the axis keeps whatever format it already has.
		if (r <= 24 * 60 * 60 * 1000) // 1 day
			return;
		// Example: a 10-day span gives ticks like 12May,11:00; a 400-day span adds the year and
		// drops the minutes.
		if (r < 365L * 24 * 60 * 60 * 1000) // display day and month only (range less than one year)
			sdf = new SimpleDateFormat("dMMM,HH:mm"); // 12May,11:00
		else
			sdf = new SimpleDateFormat("dMMMyyyy,HH");
		
		sdf.setTimeZone(TimeZone.getTimeZone(timeZoneStr));

		dataAxis.setDateFormatOverride(sdf);
	}

	/**
	 * Draw the horizontal marker lines as per the value limit parameters.
	 * 
	 * @param plot XY plot to add markers to 
	 * @param vl the Limit object holding limit values 
	 */
	public void setMarkers(XYPlot plot, Limits vl)
	{
		// Nothing is drawn when limits are absent or switched off.
		if (vl == null) 
			return; 
		
		if (!vl.getValueLimitsEnabled()) 
			return;

		// Each high limit is drawn unless it equals Double.MAX_VALUE and each low limit unless it
		// equals Double.NEGATIVE_INFINITY; red, dark yellow and cyan mark the red, yellow and
		// reject pairs, and every marker uses the same right-end label placement.
		double v = vl.getRedHighValue(); 
		if (v != Double.MAX_VALUE)
		{
			Marker marker = new ValueMarker(v);
			marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			marker.setPaint(Color.RED);
			marker.setLabel("VRH");
			marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
			plot.addRangeMarker(marker);
		}

		v = vl.getRedLowValue(); 
		if (v != Double.NEGATIVE_INFINITY)
		{
			Marker marker = new ValueMarker(v);
			marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			marker.setPaint(Color.RED);
			marker.setLabel("VRL");
			marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
			plot.addRangeMarker(marker);
		}

		v = vl.getYellowHighValue(); 
		if (v != Double.MAX_VALUE)
		{
			Marker marker = new ValueMarker(v);
			marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			marker.setPaint(ChartColor.DARK_YELLOW);
			marker.setLabel("VYH");
			marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
			plot.addRangeMarker(marker);
		}

		v = vl.getYellowLowValue(); 
		if (v != Double.NEGATIVE_INFINITY)
		{
			Marker marker = new ValueMarker(v);
			marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			marker.setPaint(ChartColor.DARK_YELLOW);
			marker.setLabel("VYL");
			marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
			plot.addRangeMarker(marker);
		}

		v = vl.getRejectHighValue(); 
		if (v != Double.MAX_VALUE)
		{
			Marker marker = new ValueMarker(v);
			marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			marker.setPaint(Color.cyan);
			marker.setLabel("VJH");
			marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
			plot.addRangeMarker(marker);
		}

		v = vl.getRejectLowValue(); 
		if (v != Double.NEGATIVE_INFINITY)
		{
			Marker marker = new ValueMarker(v);
			marker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			marker.setPaint(Color.cyan);
			marker.setLabel("VJL");
			marker.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
			marker.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
			plot.addRangeMarker(marker);
		}

		vl.getHighRateOfChange();

		vl.getLowRateOfChange();
	}
	
	/**
	 * Returns the lowest set low limit among reject, red and yellow, or Double.NEGATIVE_INFINITY
	 * when limits are null, disabled or all unset.
	 */
	public double findMinLmits(Limits vl) // find minimum value from limits
	{
		double min = Double.NEGATIVE_INFINITY;

		if (vl == null)
			return min;

		if (!vl.getValueLimitsEnabled())
			return min;

		double rejectL = vl.getRejectLowValue();
		double redL = vl.getRedLowValue();
		double yellowL = vl.getYellowLowValue();

		if (rejectL == Double.NEGATIVE_INFINITY 
				&& redL == Double.NEGATIVE_INFINITY 
				&& yellowL == Double.NEGATIVE_INFINITY) 
			return min;
		else
		{
			// rejectL wins when it is set and below redL, or when redL is unset; in the second
			// case min is still unset if rejectL is unset too. Example: reject unset and red 3
			// fall to the else branch, giving 3.
			if ((rejectL < redL && rejectL != Double.NEGATIVE_INFINITY)
					|| redL == Double.NEGATIVE_INFINITY)
			{
				Logger.instance().debug3("min in rejectL < redL  min = " + rejectL);
				min = rejectL;
			}
			else
			{
				Logger.instance().debug3("min in rejectL < redL else min=" + redL);
				min = redL;
			}

			// yellowL then replaces min when it is set and lower, or when neither earlier limit
			// was set. Example: reject and red unset with yellow 2 gives the unset value from the
			// first test and 2 here.
			if ((yellowL < min && yellowL != Double.NEGATIVE_INFINITY)
					|| min == Double.NEGATIVE_INFINITY)
			{
				Logger.instance().debug3("min in yellowL < min  min = " + yellowL);
				min = yellowL;
			}
			return min;
		}
	}

	/**
	 * Mirror of findMinLmits with Double.MAX_VALUE as the unset value: returns the highest set
	 * high limit. Example: reject 100, red 80 and yellow unset give 100, since the unset yellow
	 * fails its set check.
	 */
	public double findMaxLimits(Limits vl) // find maximum value from limits
	{
		double max = Double.MAX_VALUE;

		if (vl == null)
			return max;

		if (!vl.getValueLimitsEnabled()) 
			return max;

		double rejectH = vl.getRejectHighValue();
		double redH = vl.getRedHighValue();
		double yellowH = vl.getYellowHighValue();

		if (rejectH != Double.MAX_VALUE 
				|| redH != Double.MAX_VALUE 
				|| yellowH != Double.MAX_VALUE)
		{

			if ((rejectH > redH && rejectH != Double.MAX_VALUE)
					|| redH == Double.MAX_VALUE)
			{
				Logger.instance().debug3("max in rejectH > redH = " + rejectH);
				max = rejectH;
			}
			else
			{
				Logger.instance().debug3("max in rejectH > redH else = " + redH);
				max = redH;
			}

			if ((yellowH > max && yellowH != Double.MAX_VALUE)
					|| max == Double.MAX_VALUE)
			{
				Logger.instance().debug3("max in yellowH > max = " + yellowH);
				max = yellowH;
			}
			return max;
		}
		// no high limits are set
		return max;
	}

	/**
	 * Method used to set the y axis range.
	 * @param yaxis the axis whose range is set
	 * @param limitMax maximum value calculated from limits 
	 * @param limitMin minimum value calculated from limits 
	 * @param dataMax maximum value calculated from ts 
	 * @param dataMin minimum value calculated from ts 
	 */
	public void setYRangeAxisBoundaries(NumberAxis yaxis, double limitMax, 
		double limitMin, double dataMax, double dataMin)
	{
		// Widen the data range to take in whichever limits are set. With only one limit set, that
		// value can widen either end: a lone high limit of 10 over data 20..30 gives 10..30.
		if (limitMax != Double.MAX_VALUE || limitMin != Double.NEGATIVE_INFINITY)
		{
			if (limitMax != Double.MAX_VALUE && limitMin != Double.NEGATIVE_INFINITY)
			{
				dataMax = limitMax > dataMax ? limitMax : dataMax;
				dataMin = limitMin < dataMin ? limitMin: dataMin; 
			}
			else if (limitMax != Double.MAX_VALUE && limitMin == Double.NEGATIVE_INFINITY)
			{
				dataMax = limitMax > dataMax ? limitMax : dataMax; 
				dataMin = limitMax < dataMin ? limitMax : dataMin; 
			}
			else if (limitMax == Double.MAX_VALUE && limitMin != Double.NEGATIVE_INFINITY)
			{
				dataMin = limitMin < dataMin ? limitMin : dataMin; 
				dataMax = limitMin > dataMax ? limitMin : dataMax; 
			}
			else
			{
				dataMax = Double.MAX_VALUE;
				dataMin = Double.NEGATIVE_INFINITY;
			}
		}
	
		// Once a previous call has stored a range, the new range becomes the union of both, so the
		// axis only grows across calls until resetTsMainMaxMin.
		if (mainTsMin != Double.NEGATIVE_INFINITY && mainTsMax != Double.MAX_VALUE)
		{
			if (dataMin < mainTsMin) 
				mainTsMin = dataMin; 
			else 
				dataMin = mainTsMin; 
			
			if (mainTsMax > dataMax) 
				dataMax = mainTsMax; 
		}
		
		// Store the unpadded bounds for the next call.
		mainTsMin = dataMin;
		mainTsMax = dataMax;
		
		// The padding is a fifth of the span below and a tenth above. Example: 0..50 gives h = 10
		// and l = 5, so the axis runs -10..55; a flat 5..5 becomes 4..6.
		double r = dataMax - dataMin;
		
		// pad the range; use a fixed pad of 1 when the range is empty
		double h = r != 0 ? r / 5.0 : 1.0;
		double l = r != 0 ? r / 10.0 : 1.0;

		dataMin = dataMin - h;
		dataMax = dataMax + l;

		yaxis.setRange(dataMin, dataMax);
	}

	/**
	 * Clears the stored y range so the next setYRangeAxisBoundaries call starts from its own
	 * inputs.
	 */
	public void resetTsMainMaxMin()
	{
		mainTsMax = Double.MAX_VALUE;
		mainTsMin = Double.NEGATIVE_INFINITY;
	}
}
