/*
 * Draws a thermometer for each data id of the chart. It reads the plot parameters and fills the
 * context's data set over the whole range. Then, for each id, it finds that id's series, plots its
 * most recent value and saves the chart as a PNG in a temporary file that an img tag points to.
 * Any exception stops the loop, is written to both the page and standard error, and is rethrown as
 * a WebPageException.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.jfree.TsThermometerPlot;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbIoException;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.jfree.chart.ChartUtilities;

/**
 * Chart type 'thermometer': one PNG thermometer per data id, showing the most recent value of
 * its time series. An id whose series cannot be read gets no image.
 */
public class ThermometerChart extends ChartExec
{
	public ThermometerChart()
	{
		super();
	}

	@Override
	public void run(PrintWriter out, UserContext ctx)
		throws DbIoException, WebPageException
	{
		TsPlotParms plotParms = getTsPlotParms(ctx);
		Date since = plotParms.getStartDate();
		Date until = plotParms.getStopDate();
		TreeSet<Integer> idlist = plotParms.getDataIdList();
		// The context's 'timezone' property wins over the site's time zone.
		String tz = ctx.getProperty("timezone");
		if (tz == null)
			tz = WebSite.getInstance().getTZ();
		try
		{
			// Every id is filled before any is drawn, so getAllTimeSeries below is read once for
			// all of them.
			for(Integer sdi : idlist)
				ctx.fillTimeSeries(sdi, since, until);
			@SuppressWarnings("unchecked")
			List<CTimeSeries> tslist = ctx.getDataSet().getAllTimeSeries();
			for(Integer id : idlist)
			{
				CTimeSeries selectedTs = null;
				// If several series share the id, the last one in the list is used; if none
				// matches, the id gets no image.
				for(CTimeSeries cts : tslist)
					if (cts.getSDI() == id)
						selectedTs = cts;
				if (selectedTs == null)
					continue;
				TsThermometerPlot thermometer = new TsThermometerPlot(
					TsPlotChart.formatName(plotParms.getTitle()), tz);
				thermometer.setProperties(chartSpec.getProperties());
				thermometer.plot(selectedTs, ctx.getMostRecentValue(selectedTs));

				File tmpFile = ctx.makeTmpFile("plot_", ".png");
				ChartUtilities.saveChartAsPNG(tmpFile, thermometer.getChart(), width, height);
				out.println("<img src=\"tmp/" + tmpFile.getName() + "\" />");
				out.println("<br/>");
			}
		}
		catch (Exception ex)
		{
			String msg = "ThermometerChart: " + ex;
			out.println(msg);
			System.err.println(msg);
			throw new WebPageException(msg);
		}
	}
}
