/*
 * Draws wind data on a time series plot: direction on the plot's first range axis with compass
 * labels, and velocity as a translucent area on a second axis. buildAxes() scans the collection
 * twice. Each time it takes the first series that matches, looking only at the given sdis when
 * that set is non-null. Each axis is registered with its series in euAxisMap under the unit
 * abbreviation. If no direction series is found, the method returns early and the velocity axis is
 * not added either.
 */
package com.pelrifen.analysis.jfree;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.db.EngineeringUnit;
import decodes.tsdb.CTimeSeries;

import java.awt.Color;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CompassFormat;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.renderer.xy.XYAreaRenderer;

public class WindPlot extends TimeSeriesPlot
{
	public WindPlot(String title, String tzId,String applicationName)
	{
		super(title, tzId,applicationName);
	}

	/** Finds the wind direction and velocity series and builds their axes.
	 * 
	 */
	protected void buildAxes(Collection<Integer> sdis, Date startTime, 
				Date endTime)
	{
		List<CTimeSeries> allTs = dataCollection.getAllTimeSeries();

		CTimeSeries windDirTs = null;
		EngineeringUnit directionEU = null;
		Iterator<CTimeSeries> tsit = allTs.iterator();
		while(tsit.hasNext())
		{
			CTimeSeries ts = tsit.next();
			int sdi = ts.getSDI();
			if (sdis != null && !sdis.contains(new Integer(sdi)))
				continue;			
			
			DataDescriptor dd = (DataDescriptor)ts.getTimeSeriesIdentifier();
			EngineeringUnit eu = dd.getEU();
			// Direction is recognised by the unit abbreviation deg, ignoring case; the first match
			// ends the scan.
			if (eu.abbr.equalsIgnoreCase("deg"))
			{
				windDirTs = ts;
				directionEU = eu;
				break;
			}
		}

		// Without a direction series there is no direction axis to build.
		if (windDirTs == null)
		{
			java.lang.System.out.println("No direction time series, skipping axes.");
			return;
		}

		// Direction reuses the plot's existing first range axis rather than creating a new one.
		NumberAxis dirAxis = (NumberAxis)plot.getRangeAxis();
		dirAxis.setAutoRangeIncludesZero(false);
		// Ticks step at 180, 90, 45 or 22.5 degrees, whichever fits, and are labelled as compass
		// points.
		TickUnits tu = new TickUnits();
		tu.add(new NumberTickUnit(180, new CompassFormat()));
		tu.add(new NumberTickUnit(90, new CompassFormat()));
		tu.add(new NumberTickUnit(45, new CompassFormat()));
		tu.add(new NumberTickUnit(22.5, new CompassFormat()));
		dirAxis.setStandardTickUnits(tu);
		dirAxis.setLabel(directionEU.getAbbr() + " (" + directionEU.getName() + ")");
		EuAxisAssoc dirEuAssoc = new EuAxisAssoc(directionEU, dirAxis,
			0, timeZone);
		// Values are converted with fixed bounds 0 to 360, matching the min and max set on the
		// association.
		dirEuAssoc.addSeries(TSConverter.convert(windDirTs, startTime, endTime, 
			timeZone, 0, 360.0));
		dirEuAssoc.setMin(0.0);
		dirEuAssoc.setMax(360.0);
		euAxisMap.put(directionEU.getAbbr(), dirEuAssoc);

		TimeSeriesPlot.MinMaxRange range = null;
		CTimeSeries velTs = null;
		EngineeringUnit velocityEU = null;
		tsit = allTs.iterator();
		while(tsit.hasNext())
		{
			CTimeSeries ts = tsit.next();
			int sdi = ts.getSDI();
			if (sdis != null && !sdis.contains(new Integer(sdi)))
				continue;					
			
			DataDescriptor dd = (DataDescriptor)ts.getTimeSeriesIdentifier();
			EngineeringUnit eu = dd.getEU();
			// Velocity is picked by the unit's measured quantity, not by its abbreviation.
			if (eu.measures.equalsIgnoreCase("velocity"))
			{
				velTs = ts;
				velocityEU = eu;
				break;
			}
		}
		if (velTs == null)
		{
			java.lang.System.out.println("No velocity time series, skipping vel axis.");
			return;
		}

		NumberAxis veloAxis = new NumberAxis("Velocity (" + velocityEU.getName() + ")");
		range = getTsRange(velTs, startTime, endTime);
		// Negative minima are clamped to 0, and the clamped bounds are reused for the conversion
		// and the association.
		if (range.min < 0.0)
			range.min = 0.0;
		// A flat series (calm wind: all 0) has no span; doPlot pads and sets the range later.
		if (range.max > range.min)
			veloAxis.setRange(range.min, range.max);
		
		EuAxisAssoc velEuAssoc = new EuAxisAssoc(velocityEU, veloAxis,
			1, timeZone);
		velEuAssoc.addSeries(TSConverter.convert(velTs, startTime, endTime, 
			timeZone, range.min, range.max));
		velEuAssoc.setMin(range.min);
		velEuAssoc.setMax(range.max);
		XYAreaRenderer velocityRenderer = new XYAreaRenderer();
		// Alpha 128 draws the velocity area as half-transparent blue.
		velocityRenderer.setSeriesPaint(0, new Color(0, 0, 0xff, 128));
		velEuAssoc.setRenderer(velocityRenderer);
		
		java.lang.System.out.println("Adding velocity axis, abbr=" 
			+ velocityEU.getAbbr() + ", min=" + range.min + ", max=" + range.max);
		euAxisMap.put(velocityEU.getAbbr(), velEuAssoc);
		// The velocity axis goes in slot 1, placed on the right of a vertical plot or on top of a
		// horizontal one.
		plot.setRangeAxis(1, veloAxis);
		plot.setRangeAxisLocation(1, AxisLocation.TOP_OR_RIGHT);
	}

}
