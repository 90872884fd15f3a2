/*
 * Renders one dial chart per selected data id into the page being built. run takes the time range
 * and ids from the plot parameters, loads their series into the user context, and finds the series
 * matching each id plus its most recent value. It hands both to a TimeSeriesDial, saves the chart
 * as a temporary PNG file and prints an img tag pointing at it.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.jfree.TimeSeriesDial;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbIoException;

import ilex.var.TimedVariable;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class DialChart extends ChartExec {

	@Override
	public void run(PrintWriter out, UserContext userContext) throws DbIoException, WebPageException {
		TsPlotParms plotTsParms = getTsPlotParms(userContext);

		Date startDate = plotTsParms.getStartDate();
		Date stopDate = plotTsParms.getStopDate();
		TreeSet<Integer> sdiSet = plotTsParms.getDataIdList();
		
		for(Integer sdi : sdiSet) {
			try {
				for (Integer sdiInt : sdiSet) {
					userContext.fillTimeSeries(sdiInt, startDate, stopDate);
				}	
				
				System.out.println("DialChart.title: "+plotTsParms.getSubtitle());
				String tz = userContext.getProperty("timezone") != null ? userContext.getProperty("timezone")
						: WebSite.getInstance().getTZ();
				TimeSeriesDial plotter = new TimeSeriesDial(formatName(plotTsParms.getTitle()),
						formatName(plotTsParms.getSubtitle()), tz);
				plotter.setProperties(chartSpec.getProperties());

				List<CTimeSeries> allTs = userContext.getDataSet().getAllTimeSeries();
				// return leaves run entirely, so neither this id nor any later one gets a chart.
				if (allTs == null) {
					System.out.println("tslist is NULL! Cannot plot!");
					return;
				}
				CTimeSeries ts = null;
				TimedVariable tv = null;
				for (Iterator<CTimeSeries> it = allTs.iterator(); it.hasNext();) {
					CTimeSeries tmpts = it.next();
					int tmpSdi = tmpts.getSDI();
					// sdi is an Integer and tmpSdi an int, so == unboxes and compares values; the
					// first matching series wins, and if none matches, ts and tv reach plot as
					// null.
					if (sdi == null || sdi == tmpSdi) {
						ts = tmpts;
						tv = userContext.getMostRecentValue(ts);
						break;
					}
				}
				plotter.plot(ts, tv);

				JFreeChart chart = plotter.getChart();
				File outputFile = userContext.makeTmpFile("plot_", ".png"); // chart goes here!
				ChartUtilities.saveChartAsPNG(outputFile, chart, width, height);

				out.println("<img src=\"tmp/" + outputFile.getName() + "\" />");
				out.println("<br/>");

			} catch (Exception ex) {
				String msg = "TsPlotChart: " + ex;
				out.println(msg);
				System.err.println(msg);
				ex.printStackTrace();
				// Rethrowing ends the loop: charts already printed for earlier ids stay in the
				// output, and later ids are skipped.
				throw new WebPageException(msg);
			}
		}
		
	}

	/**
	 * Converts underline symbols in the name to spaces and adds some whitespace to
	 * left and right.
	 *
	 * @param name
	 * @return name
	 */
	public static String formatName(String name) {
		if (name == null)
			return name;
		StringBuilder sb = new StringBuilder(" " + name + " ");

		// "flow_rate" becomes " flow rate "; n can be fixed because characters are only replaced,
		// never added or removed.
		for (int i = 0, n = sb.length(); i < n; i++)
			if (sb.charAt(i) == '_')
				sb.setCharAt(i, ' ');

		return sb.toString();
	}

}
