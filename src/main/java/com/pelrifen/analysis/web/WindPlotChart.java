package com.pelrifen.analysis.web;

import com.pelrifen.analysis.jfree.WindPlot;

import decodes.tsdb.DbIoException;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.TreeSet;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
This ChartExec produces a wind plot.
*/
public class WindPlotChart extends ChartExec
{
	public WindPlotChart()
	{
		super();
	}

	@Override
	public void run(PrintWriter htmlPw, UserContext userContext) 
		throws DbIoException, WebPageException
	{
		TsPlotParms tsPlotParms = getTsPlotParms(userContext);

		Date startDate = tsPlotParms.getStartDate();
		Date stopDate  = tsPlotParms.getStopDate();

		TreeSet<Integer> tsIdList = tsPlotParms.getDataIdList();
		System.out.println("WindPlotChart.run: " + tsIdList.size() + " IDs.");
		try
		{
			for (Integer tsid : tsIdList)
			{
				// Loads each requested series over the full start-to-stop span before the plot
				// reads userContext.getDataSet().
				userContext.fillTimeSeries(tsid, startDate, stopDate);
			}
			
			// A per-user "timezone" property overrides the site default zone.
			String tzname = userContext.getProperty("timezone") != null ? userContext.getProperty("timezone") : 
				WebSite.getInstance().getTZ();
			WindPlot windPlot = new WindPlot(formatName(tsPlotParms.getTitle()), 
				formatName(tsPlotParms.getSubtitle()), tzname);
			windPlot.plot(userContext.getDataSet(), tsIdList, startDate, stopDate);
			JFreeChart ch = windPlot.getChart();
			// Only tf.getName() reaches the HTML below, as tmp/<name>.
			File tf = userContext.makeTmpFile("plot_", ".png");

			// Write out the chart as a PNG
			ChartUtilities.saveChartAsPNG(tf, ch, width, height);

			// Emit the HTML to include the chart
			htmlPw.println("<img src=\"tmp/" + tf.getName() + "\" />");
			htmlPw.println("<br/>");
		}
		catch (Exception ex) 
		{
			// The error text is written into the page as well as to stderr, then rethrown carrying
			// only the message.
			String msg = "WindPlotChart: " + ex;
			htmlPw.println(msg);
			System.err.println(msg);
			ex.printStackTrace();
			throw new WebPageException(msg);
		}
	}

	/**
	 * Formats passed name or param string, replacing any _ with space.
	 * Also puts a space at beginning and end of string to center it on plot.
	 * @param n name or param string to be modified
	 * @return the modified string
	 */
	public static String formatName(String n)
	{
		// Example: "Air_Temp" becomes " Air Temp "; null passes through as null.
		if (n == null)
			return null;
		StringBuilder sb = new StringBuilder(" " + n + " ");
		int len = sb.length();
		for (int i=0; i<len; i++)
			if (sb.charAt(i) == '_')
				sb.setCharAt(i, ' ');
		return sb.toString();
	}

}
