/*
 * Renders a time-series plot into a web page. It reads the plot parameters from the user context
 * and loads each requested series over the requested span into the context's shared data
 * collection. It then builds a TimeSeriesPlot with any predefined axes and saves the chart as a
 * PNG in a temporary file owned by the context. Finally it writes an img tag pointing at that
 * file. Any failure in that sequence is echoed to the page and to stderr, then rethrown as
 * WebPageException.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.jfree.TimeSeriesPlot;

import decodes.tsdb.DbIoException;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.TreeSet;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class TsPlotChart extends ChartExec
{
	public TsPlotChart()
	{
		super();
	}
	
	@Override
	public void run(PrintWriter out, UserContext userContext)
		throws DbIoException, WebPageException
	{
		TsPlotParms parms = getTsPlotParms(userContext);
		Date startDate = parms.getStartDate();
		Date stopDate = parms.getStopDate();
		TreeSet<Integer> dataIds = parms.getDataIdList();
		System.out.println("TsPlotChart.run: " + dataIds.size() + " IDs.");

		try
		{
			// Series must be filled before plotting, because plot reads them back from
			// userContext.getDataSet().
			for(Integer dataId : dataIds)
				userContext.fillTimeSeries(dataId, startDate, stopDate);
			System.out.println("TsPlotChart.title: " + parms.getSubtitle());
			// The user's "timezone" property wins over the site-wide zone.
			String tz = userContext.getProperty("timezone") != null
				? userContext.getProperty("timezone") 
				: WebSite.getInstance().getTZ();
			TimeSeriesPlot plot = new TimeSeriesPlot(formatName(parms.getTitle()), formatName(parms.getSubtitle()), tz);
			for(ChartAxis axis : chartSpec.getPredefinedAxes())
				plot.preDefineAxis(userContext.getTsdb().readEngineeringUnit(axis.getEu().abbr), 
					axis.getPosition(), axis.getLow(), axis.getHigh());
			plot.plot(userContext.getDataSet(), dataIds, startDate, stopDate);
			JFreeChart chart = plot.getChart();
	
			// makeTmpFile records the file so that clearTmpFiles can later delete it. The img tag
			// names only the file under a relative tmp/ path.
			File tmpFile = userContext.makeTmpFile("plot_", ".png");
			ChartUtilities.saveChartAsPNG(tmpFile, chart, width, height);		
			out.println("<img src=\"tmp/" + tmpFile.getName() + "\" />");
			out.println("<br/>");
		}
		catch(Exception ex)
		{
			String s = "TsPlotChart: " + ex;
			out.println(s);
			System.err.println(s);
			ex.printStackTrace();
			throw new WebPageException(s);
		}
		
	}
	
	/**
	 * Pads the name with one space on each side and turns every underscore into a space, so
	 * "river_stage" becomes " river stage ". A null name is returned as null.
	 */
	public static String formatName(String name)
	{
		if (name == null)
			return null;
		StringBuilder sb = new StringBuilder(" " + name + " ");
		int len = sb.length();
		for(int idx=0; idx<len; idx++)
			if (sb.charAt(idx) == '_')
				sb.setCharAt(idx, ' ');
		return sb.toString();
	}
}
