/*
 * Draws all of the chart's data ids into one time series plot. The context's data set is filled
 * over the chart's range, and a TsPlot is titled and given the chart's predefined axes. The plot
 * is then drawn and saved as a PNG in a temporary file that an img tag points to. Any exception is
 * written to both the page and standard error and is rethrown as a WebPageException.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.jfree.TsPlot;

import decodes.tsdb.DbIoException;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.TreeSet;

import org.jfree.chart.ChartUtilities;

/**
 * Chart type 'plot': the time series of the chart's ids on one PNG, drawn by TsPlot with
 * per-series properties, markers and the chart's predefined axes. With multiple="yes" each
 * unit's axis is kept apart.
 */
public class TimeSeriesPlotChart extends ChartExec
{
	public TimeSeriesPlotChart()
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
		try
		{
			for(Integer dataId : dataIds)
				userContext.fillTimeSeries(dataId, startDate, stopDate);
			String tz = userContext.getProperty("timezone") != null
				? userContext.getProperty("timezone")
				: WebSite.getInstance().getTZ();
			TsPlot plot = new TsPlot(TsPlotChart.formatName(parms.getTitle()),
				TsPlotChart.formatName(parms.getSubtitle()), tz);
			plot.setMultiple(isMultiple());
			// Axes are defined before plot() runs. Each axis's unit is read from the database by
			// its abbreviation, and each gets the same multiple flag as the plot.
			for(ChartAxis axis : chartSpec.getPredefinedAxes())
				plot.preDefineAxis(userContext.getTsdb().readEngineeringUnit(axis.getEu().abbr),
					axis.getPosition(), axis.getLow(), axis.getHigh(), isMultiple());
			plot.plot(userContext.getDataSet(), dataIds, startDate, stopDate);

			File tmpFile = userContext.makeTmpFile("plot_", ".png");
			ChartUtilities.saveChartAsPNG(tmpFile, plot.getChart(), width, height);
			out.println("<img src=\"tmp/" + tmpFile.getName() + "\" />");
			out.println("<br/>");
		}
		catch(Exception ex)
		{
			String s = "TimeSeriesPlotChart: " + ex;
			out.println(s);
			System.err.println(s);
			throw new WebPageException(s);
		}
	}
}
