/*
 * Renders one arc-dial PNG image per data ID, each showing the most recent value of that ID's time
 * series. run builds plot parameters through the inherited getTsPlotParms and loads the series
 * into the user context. It then picks the matching series and hands it with its latest value to
 * TimeSeriesArcDial. The chart is saved as a temporary file sized by the inherited width and
 * height, and an img tag for it is written to the page.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.jfree.TimeSeriesArcDial;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbIoException;

import ilex.var.TimedVariable;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class ArcDialChart extends ChartExec
{
	public ArcDialChart()
	{
		super();
	}

	/**
	 * Draws one arc dial per data ID, showing the most recent value of the
	 * matching time series.
	 */
	public void run(PrintWriter out, UserContext ctx)
		throws DbIoException, WebPageException
	{
		TsPlotParms plotParms = getTsPlotParms(ctx);
		Date since = plotParms.getStartDate();
		Date until = plotParms.getStopDate();
		TreeSet<Integer> idlist = plotParms.getDataIdList();
		System.out.println("ArcDialChart.run: " + idlist.size() + " IDs.");

		for(Integer id : idlist)
		{
			try
			{
				// Loads every listed ID's series over the start-stop range into the context's data
				// set, so the search below can find this dial's series.
				for(Integer sdi : idlist)
					ctx.fillTimeSeries(sdi, since, until);
				
				System.out.println("ArcDialChart.title: "
					+ plotParms.getSubtitle());
				String tz = ctx.getProperty("timezone");
				if (tz == null)
					tz = WebSite.getInstance().getTZ();
				TimeSeriesArcDial tsArcDial = new TimeSeriesArcDial(
						formatName(plotParms.getTitle()), tz);
				tsArcDial.setProperties(chartSpec.getProperties());
	
				@SuppressWarnings("unchecked")
				List<CTimeSeries> tslist = ctx.getDataSet().getAllTimeSeries();
				if (tslist == null)
				{
					System.out.println("tslist is NULL! Cannot plot!");
					// Returns without output for this and every later ID.
					return;
				}
				CTimeSeries selectedTs = null;
				TimedVariable tv = null;
				for(CTimeSeries cts : tslist)
				{
					int sdi = cts.getSDI();
					// Skips series whose SDI differs from this dial's id; if none matches,
					// selectedTs and tv are still null when passed to plot.
					if (id != null && id != sdi)
						continue;
					selectedTs = cts;
					tv = ctx.getMostRecentValue(cts);
					break;
				}
				tsArcDial.plot(selectedTs, tv);
	
				JFreeChart chart = tsArcDial.getChart();
				File tmpFile = ctx.makeTmpFile("plot_", ".png");
				ChartUtilities.saveChartAsPNG(tmpFile, chart, width, height);
				out.println("<img src=\"tmp/" + tmpFile.getName() + "\" />");
				out.println("<br/>");
			}
			catch (Exception ex)
			{
				String msg = "TsPlotChart: " + ex;
				out.println(msg);
				System.err.println(msg);
				ex.printStackTrace();
				// Any failure ends the whole run, so IDs after the failing one get no dial.
				throw new WebPageException(msg);
			}
		}
	}
	
	public static String formatName(String name)
	{
		if (name == null)
			return null;
		// Pads one space on each side and turns underscores into spaces, so "River_Level" becomes
		// " River Level "; a null name returns null.
		StringBuilder sb = new StringBuilder(" " + name + " ");
		int len = sb.length();
		for(int i = 0; i < len; i++)
		{
			char c = sb.charAt(i);
			if (c == '_')
				sb.setCharAt(i, ' ');
		}
		return sb.toString();
	}
}
