package com.pelrifen.analysis.jfree;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;

import decodes.db.EngineeringUnit;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Year;
import org.jfree.ui.RectangleInsets;

/**
 * Time series plot that uses an axis-per-EU association: each units
 * abbreviation gets its own range axis, and all series with that units
 * abbreviation are plotted on it.
 * 
 * Axes are placed alternately on the left and right side of the plot unless
 * they are predefined with a fixed side via preDefineAxis.
 */
public class TimeSeriesPlot
{
	/**
	 * 24 h x 60 min x 60 s x 1000 ms = 86,400,000 ms. It is also used by the command-line tool for
	 * its default start time.
	 */
	public static final long MS_PER_DAY = 86400000L;
	
	// JFreeChart Objects
	private JFreeChart chart;
	protected XYPlot plot;
	private Color[] colorList = new Color[] { Color.blue,
		new Color(0,168,0), new Color(128,0,128), new Color(168,128,0),
		Color.black, new Color(0,148,128), new Color(168,0,0) };
	
	// KEY : units abbr -> axis
	protected HashMap<String,EuAxisAssoc> euAxisMap;
	
	protected DataCollection dataCollection;
	protected TimeZone timeZone;
	
	
	protected class MinMaxRange
	{
		double min, max;
		
		public MinMaxRange(double min, double max)
		{
			this.min = min;
			this.max = max;
		}
	}

	/**
	 * Ctor.
	 * @param title Title to appear on plot.
	 * @param subtitle Subtitle to appear on plot. If no Subtitle, set to null.
	 * @param tzName name of the time zone used for the time axis.
	 */
	public TimeSeriesPlot(String title, String subtitle, String tzName)
	{
		super();
		
		// An ID that TimeZone does not recognise falls back to GMT, and the axis labels then show
		// "GMT".
		timeZone = TimeZone.getTimeZone(tzName);
		String xAxisLabel = "Date/Time (" + timeZone.getID() + ")";
		dataCollection = null;
			this.chart = ChartFactory.createTimeSeriesChart(title,
					xAxisLabel,
					"EU(1)",
					null,	     	/* Initial data set */
					true,           /* include legend */
					false,          /* tooltips */
					false);         /* urls */
			chart.setBackgroundPaint(Color.white);
			
			if(subtitle != null)
			{
				TextTitle subtitleTitle = new TextTitle(subtitle);
				chart.addSubtitle(subtitleTitle);
			}

			plot = chart.getXYPlot();
			plot.setOrientation(PlotOrientation.VERTICAL);
			plot.setBackgroundPaint(Color.lightGray);
			plot.setDomainGridlinePaint(Color.white);
			plot.setRangeGridlinePaint(Color.white);
			plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
			plot.getRenderer().setPaint(Color.black);

			this.euAxisMap = new HashMap<String,EuAxisAssoc>();
	}

	/**
	 * 
	 * @return the chart.
	 */
	public JFreeChart getChart()
	{
		return chart;
	}

	/**
	 * Note that labelInfo is constructed once and kept forever.
	 */
	PeriodAxisLabelInfo defaultLabelInfo = null;

	/**
	 * Sets the X axis.
	 * @param since start of the plotted time range
	 * @param until end of the plotted time range
	 */
	private void setXAxis(Date since, Date until)
	{
		System.out.println("Plotting from " + since + " TO " + until);
		long timeRangeMS = until.getTime() - since.getTime();

		SimpleDateFormat sdf1;
		SimpleDateFormat sdf2;
		Class mainTimeClass, subTimeClass, autoRangeClass;
		String xAxisLabel;

		// A 10-day range gets hour ticks under day labels, a 200-day range gets day ticks under
		// month labels, and 365 days or more gets month ticks under year labels.
		if (timeRangeMS < 14*MS_PER_DAY) // Less than 2 weeks
		{
			sdf1 = new SimpleDateFormat("HH");		// 00 - 23
			sdf2 = new SimpleDateFormat("d-MMM");	// Day and month
			autoRangeClass = Hour.class;
			mainTimeClass = Hour.class;		// Hour of the day 00-23
			subTimeClass = Day.class;		// Date 1-31
			xAxisLabel = "Hour/Date (" + timeZone.getID() + ")";
		}
		else
		if (timeRangeMS < 365*MS_PER_DAY) // Less than 1 year
		{
			sdf1 = new SimpleDateFormat("d");		// 1 - 31
			sdf2 = new SimpleDateFormat("MMM-yyyy");	// Month and year
			autoRangeClass = Day.class;
			mainTimeClass = Day.class;		// Date 1-31
			subTimeClass = Month.class;		// Month
			xAxisLabel = "Day/Month (" + timeZone.getID() + ")";
		}
		else // More than a year
		{
			sdf1 = new SimpleDateFormat("MMM");		// JAN, FEB, ...
			sdf2 = new SimpleDateFormat("yyyy");	// Year
			autoRangeClass = Month.class;
			mainTimeClass = Month.class;		// Month
			subTimeClass = Year.class;		// Year
			xAxisLabel = "Month/Year";
		}
		// Both formatters use the plot's zone so the tick text matches the PeriodAxis, which is
		// set to the same zone.
		sdf1.setTimeZone(timeZone);
		sdf2.setTimeZone(timeZone);

		// Only the padding, font, paint and divider settings of this object are read. Its period
		// class and formatter are never used for labels.
		if (defaultLabelInfo == null)
		{
			defaultLabelInfo = new PeriodAxisLabelInfo(Hour.class, sdf1);
		}
		
		PeriodAxis xAxis = new PeriodAxis(xAxisLabel);
		xAxis.setTimeZone(timeZone);
		xAxis.setAutoRangeTimePeriodClass(autoRangeClass);
		
		PeriodAxisLabelInfo info[] = new PeriodAxisLabelInfo[2];
		
		// Dividers between the hour labels are drawn only when the range is under one day.
		info[0] = new PeriodAxisLabelInfo(mainTimeClass, sdf1,
			defaultLabelInfo.getPadding(), defaultLabelInfo.getLabelFont(),
			defaultLabelInfo.getLabelPaint(),
			timeRangeMS < MS_PER_DAY,
			defaultLabelInfo.getDividerStroke(), defaultLabelInfo.getDividerPaint());
		info[1] = new PeriodAxisLabelInfo(subTimeClass, sdf2);

		xAxis.setLabelInfo(info);
		plot.setDomainAxis(xAxis);
	}


	/**
	 * Plots a data.
	 * @param dataCollection The data.
	 * @param sdiList list of SDIs to plot, or null to plot all in collection
	 * @param since earliest time to plot
	 * @param until last time to plot
	 * @return the chart
	 */
	public JFreeChart plot(DataCollection dataCollection,
		Collection<Integer> sdiList, Date since, Date until)
	{
		// The domain axis is replaced before axes are built. doPlot must run after buildAxes,
		// because axis ranges depend on the min/max gathered from every series.
		setXAxis(since, until);
		this.dataCollection = dataCollection;
		buildAxes(sdiList, since, until);
		doPlot();
		return chart;
	}

	protected void buildAxes(Collection<Integer> sdiList, 
		Date since, Date until)
	{
		List allTimeSeries = dataCollection.getAllTimeSeries();
		if (allTimeSeries == null)
		{
			System.out.println("tslist is NULL! Cannot plot!");
			return;
		}
		
		// Sort the time series by display name.
		Collections.sort(allTimeSeries, new Comparator<CTimeSeries>(){
			@Override
			public int compare(CTimeSeries arg0, CTimeSeries arg1) {
				DataDescriptor dd1 = (DataDescriptor)arg0.getTimeSeriesIdentifier();
				DataDescriptor dd2 = (DataDescriptor)arg1.getTimeSeriesIdentifier();
				return dd1.getDisplayName().compareTo(dd2.getDisplayName());
			}
			@Override
			public boolean equals(Object obj) { return false; }
		});
		
		for (Object o : allTimeSeries)
		{
			CTimeSeries cts = (CTimeSeries) o;
			int sdi = cts.getSDI();
			// A null sdiList plots every series in the collection.
			if (sdiList != null && !sdiList.contains(new Integer(sdi)))
				continue;
			
			String units_name_abbr = cts.getUnitsAbbr();
			// All series without units share one axis under the key "unknown".
			if (units_name_abbr == null)
				units_name_abbr = "unknown";

			DataDescriptor dd = (DataDescriptor)cts.getTimeSeriesIdentifier();

			// Empty series are skipped before any axis is made, so they never claim an axis or a
			// color.
			if(cts.size() == 0)
			{
				System.out.println("Skipping empty time series "+dd.getDisplayName());
				continue;
			}
			
			EuAxisAssoc axisAssoc;
			EngineeringUnit eu = dd.getEU();

			// This branch runs only if preDefineAxis was never called. The first series then takes
			// over the chart's default range axis at index 0.
			if (euAxisMap.size() == 0)
			{
				// No EU association yet: the plot's default range axis
				// becomes the primary axis.
				NumberAxis numberAxis = (NumberAxis) plot.getRangeAxis();
				axisAssoc = new EuAxisAssoc(eu, numberAxis, 0, timeZone);
				euAxisMap.put(units_name_abbr, axisAssoc);

				// The label comes from the descriptor's EU, but the map key is the series' units
				// abbreviation. Two series whose abbreviations differ get separate axes even if
				// their EUs match.
				String axisLabel = eu.getAbbr() + " (" + eu.getName() + ")";
				numberAxis.setLabel(axisLabel);
				
				System.out
				.println("Made primary axis '" + axisLabel + "' for time series "
					+ cts.getDisplayName());
				System.out.println("EU: " + eu.toString() + " " + eu.getFamily() + " " + eu.getMeasures());
			}
			else
			{
				// A predefined axis is reused only when its eu.getAbbr() equals this series' units
				// abbreviation exactly.
				axisAssoc = euAxisMap.get(units_name_abbr);
				if (axisAssoc == null)
				{
					// Make this axis.
					String axisLabel = eu.getAbbr() + " (" + eu.getName() + ")";
					NumberAxis numberAxis = new NumberAxis(axisLabel);
					// Map entries are never removed, so axis numbers run 0, 1, 2, ... with no
					// gaps. The dataset and renderer indexes in doPlot depend on this.
					int axisNum = euAxisMap.size();
					axisAssoc = new EuAxisAssoc(eu, numberAxis, axisNum, timeZone);
					System.out.println("Made new axis [" + axisAssoc.getAxisNum() + "] '"
							+ axisLabel + "' for time series "
							+ cts.getDisplayName());
					System.out.println("EU: " + eu.toString() + " " + eu.getFamily() + " " + eu.getMeasures());

					// Associate the units abbr with the axis.
					euAxisMap.put(units_name_abbr, axisAssoc);

					numberAxis.setAutoRangeIncludesZero(false);

					// associate the axis with the plot.
                    plot.setRangeAxis(axisNum, numberAxis);

					// even axes go on the left, odd axes on the right.
					plot.setRangeAxisLocation(axisNum, (axisNum % 2 == 0) ? 
						AxisLocation.BOTTOM_OR_LEFT : AxisLocation.TOP_OR_RIGHT);
				}
			}
			
			MinMaxRange minMax = getTsRange(cts, since, until);
			// Only auto-adjusting axes widen to fit the data. A predefined axis keeps the min/max
			// it was given.
			if (minMax.min < axisAssoc.getMin() && axisAssoc.getAutoAdjust())
				axisAssoc.setMin(minMax.min);
			if (minMax.max > axisAssoc.getMax() && axisAssoc.getAutoAdjust())
				axisAssoc.setMax(minMax.max);
			System.out.println("Plot adding TS " + dd.getDisplayName()
					+ ", with " + cts.size() + " samples.");
			axisAssoc.addSeries(TSConverter.convert(cts, since, until, timeZone,
					minMax.min, minMax.max));
		}
	}

	/**
	 * Helper method defines which limits to use.
	 * @param cts the time series
	 * @param since start of the time range
	 * @param until end of the time range
	 * @return the range to show for the time series
	 */
	protected MinMaxRange getTsRange(CTimeSeries cts, Date since, 
		Date until)
	{
		DataDescriptor dd = (DataDescriptor)cts.getTimeSeriesIdentifier();
		MinMaxRange r = null;
		
		// Each direction considers at most one limit, taken in the order reject, red, yellow. The
		// first one that is set and lies beyond the data is used; otherwise the next one is tried.
		// For example, with a data min of 10, a reject low of 12 and a red low of 5, the result is
		// 5.
		double min = cts.getMinValue(0., since, until);
		double lowestLimit = min;
		Limits limits = dd.getLimits();
		if (limits != null)
		{
			
	        double val = limits.getRejectLowValue();
			// NEGATIVE_INFINITY marks an unset low limit.
			if (val != Double.NEGATIVE_INFINITY && val < lowestLimit)
				lowestLimit = val;
			else
			{
				val = limits.getRedLowValue();
				if (val != Double.NEGATIVE_INFINITY && val < lowestLimit)
					lowestLimit = val;
				else
				{
					val = limits.getYellowLowValue();
					if (val != Double.NEGATIVE_INFINITY && val < lowestLimit)
						lowestLimit = val;
				}
			}
		}

		double max = cts.getMaxValue(1., since, until);
		double highestLimit = max;
		if (limits != null)
		{
	        double val = limits.getRejectHighValue();
			// Double.MAX_VALUE marks an unset high limit.
			if (val != Double.MAX_VALUE && val > highestLimit)
				highestLimit = val;
			else
			{
				val = limits.getRedHighValue();
				if (val != Double.MAX_VALUE && val > highestLimit)
					highestLimit = val;
				else
				{
					val = limits.getYellowHighValue();
					if (val != Double.MAX_VALUE && val > highestLimit)
						highestLimit = val;
				}
			}
		}

		r = new MinMaxRange(lowestLimit, highestLimit);
		return r;
	}
	
	/**
	 * Pre-defines a calibrated axis.
	 * @param eu The engineering unit to use
	 * @param side should be one of 'L', 'R', or '\0' 
	 * @param min min value for the axis.
	 * @param max max value for the axis.
	 */
	public void preDefineAxis(EngineeringUnit eu, char side, double min, double max)
	{
		// Call this before plot(). The axis takes the next free index, and if the map is still
		// empty it replaces the default range axis at index 0. The map key is eu.getAbbr(), which
		// series match by their units abbreviation.
		String axisLabel = eu.getAbbr() + " (" + eu.getName() + ")";
		NumberAxis numberAxis = new NumberAxis(axisLabel);
		int axisNum = euAxisMap.size();
		EuAxisAssoc axisAssoc = new EuAxisAssoc(eu, numberAxis, axisNum, timeZone);
		axisAssoc.setMin(min);
		axisAssoc.setMax(max);
		// Auto-adjust is turned off so that buildAxes never widens this axis.
		axisAssoc.setAutoAdjust(false);
		
		System.out.println("Predefined new axis [" + axisAssoc.getAxisNum() + "] '"
				+ axisLabel + "' for EU: " + eu.toString() + " " + 
					eu.getFamily() + " " + eu.getMeasures());

		// Associate the units abbr with the axis.
		euAxisMap.put(eu.getAbbr(), axisAssoc);

		numberAxis.setAutoRangeIncludesZero(false);

		// associate the axis with the plot.
        plot.setRangeAxis(axisNum, numberAxis);

        // The side letter is case-insensitive. Any other character, including '\0', uses the
        // even-left/odd-right rule.
        if (side == 'l' || side == 'L')
        	plot.setRangeAxisLocation(axisNum, AxisLocation.BOTTOM_OR_LEFT);
        else if (side == 'r' || side == 'R')
        	plot.setRangeAxisLocation(axisNum, AxisLocation.TOP_OR_RIGHT);
        else
        	// even axes go on the left, odd axes on the right.
        	plot.setRangeAxisLocation(axisNum, (axisNum % 2 == 0) 
        		? AxisLocation.BOTTOM_OR_LEFT : AxisLocation.TOP_OR_RIGHT);
	}


	/**
	 * Called after calculation of range limits for all axes. Sets the axis
	 * ranges and attaches the data sets and renderers to the plot.
	 */
	protected void doPlot()
	{
		Collection<EuAxisAssoc> euAssoc = euAxisMap.values();
		ArrayList<EuAxisAssoc> list = new ArrayList<EuAxisAssoc>();
		for(EuAxisAssoc as : euAssoc)
			list.add(as);
		// Sorting uses EuAxisAssoc's natural order, which fixes the order in which colors are
		// handed out.
		Collections.sort(list);
		
		int colorNum = 0;
		for (EuAxisAssoc as : list)
		{
			double min = as.getMin();
			double max = as.getMax();
			
			NumberAxis axis = as.getAxis();

			String eu_abbrv = as.getEu().getAbbr();
			String measures = as.getEu().getMeasures();
			if (measures == null)
				measures = "unknown";

			// First handle very specific EUs that you know what their range
			// needs to be.
			
            if (eu_abbrv.equalsIgnoreCase("V")
                    && ((min > 5.) && (max < 20.)))
            {
                // Fixed ranges apply only when the data lies strictly inside them. Voltage from 6
                // to 14 gets 5..20, but voltage reaching 4 falls through to the padded range
                // below.
                axis.setRange(5., 20.);
            }
            else if (eu_abbrv.equalsIgnoreCase("degC")
                    && ((min > -30.) && (max < 50)))
            {
                axis.setRange(-30., 50.);
            }
            else if (eu_abbrv.equalsIgnoreCase("degF")
                    && ((min > -10.) && (max < 120)))
            {
                axis.setRange(-10., 120.);
            }
            else if (eu_abbrv.equalsIgnoreCase("deg"))
                axis.setRange(0., 360.);
            else
            {
                double dMin = 0;
                double dMax = 0;

                // Setup the min/max values for the axis
    	        double range = max - min;
    	        // The padding is 20% of the span on each side. For min 10 and max 20, the span is
    	        // 10, buf is 2 and the axis runs 8..22. A flat series (span 0) is padded by 1 on
    	        // each side.
    	        double buf = range / 5.0;
    	        if (range == 0.0)
    	        	buf = 1.0;
    	        
    	        dMin = min - buf;
    	        if (measures.equalsIgnoreCase("velocity"))
    	        {
    				// Velocity axes never go below 0, even after padding.
    				if (dMin < 0.)
    					dMin = 0.;
    	        }
    	        
    	        dMax = max + buf;

                System.out.println("Setting axis[" + as.getAxisNum() +"] range to "
                    + dMin + ", " + dMax
                    + ", min=" + min + ", max=" + max + ", buf=" + buf);
                axis.setRange(dMin, dMax);
            }


			TimeSeriesCollection dataset = as.getDataSet();

			int nSeries = dataset.getSeriesCount();
			XYItemRenderer renderer = as.getRenderer();
			if (renderer == null)
				renderer = new StandardXYItemRenderer();

			Color myColor = Color.black; // color of the last series; used for
			// the axis label when only one series is plotted on this axis.
			for (int dSIndex = 0; dSIndex < nSeries; dSIndex++)
            {
				// colorNum carries across axes, so colors repeat only after all 7 entries in
				// colorList have been used.
				myColor = colorList[colorNum % colorList.length];
            	colorNum++;
				renderer.setSeriesPaint(dSIndex, myColor);
            }

		    // The dataset index, range-axis index and renderer index are all the axis number. The
		    // mapping ties each dataset to its own axis.
		    plot.setDataset(as.getAxisNum(), dataset);
			plot.mapDatasetToRangeAxis(as.getAxisNum(), as.getAxisNum());
			plot.setRenderer(as.getAxisNum(), renderer);
			
			if (nSeries == 1)
			{
				// When an axis has a single series, the axis label and ticks take that series'
				// color so the axis can be matched to its line.
				axis.setLabelPaint(myColor);
				axis.setTickLabelPaint(myColor);
			}
		}
	}

}
