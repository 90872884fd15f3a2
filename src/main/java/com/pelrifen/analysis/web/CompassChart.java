/*
 * Renders one compass PNG image per data ID from the latest value of that ID's time series. It
 * follows the same steps as ArcDialChart but draws through TsCompassPlot. run gets parameters from
 * getTsPlotParms, loads the series and picks the one whose SDI equals the current ID. It then
 * saves the plot, sized by the inherited width and height, to a temporary file and writes an img
 * tag for it.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.jfree.TsCompassPlot;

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

public class CompassChart extends ChartExec
{

	public CompassChart()
	{
		super();
	}

	@Override
	public void run(PrintWriter out, UserContext ctx) throws DbIoException, WebPageException
	{
		TsPlotParms plotParms = getTsPlotParms(ctx);
		Date since = plotParms.getStartDate();
		Date until = plotParms.getStopDate();
		TreeSet<Integer> idlist = plotParms.getDataIdList();
		System.out.println("CompassChart.run: " + idlist.size() + " IDs.");
		
		for(Integer id : idlist)
		{
			try
			{
				// Reloads every listed ID's series over the range on each pass, so the lookup
				// below can find this ID.
				for(Integer sdi : idlist)
					ctx.fillTimeSeries(sdi, since, until);
		
				System.out.println("CompassChart.title: " + plotParms.getSubtitle());
				String tz = ctx.getProperty("timezone");
				if (tz == null)
					tz = WebSite.getInstance().getTZ();

				CTimeSeries selectedTs = null;
				TimedVariable tv = null;
				TsCompassPlot tsCompassPlot = new TsCompassPlot(formatName(plotParms.getTitle()), tz);
				tsCompassPlot.setProperties(chartSpec.getProperties());
	
				@SuppressWarnings("unchecked")
				List<CTimeSeries> tslist = ctx.getDataSet().getAllTimeSeries();
				if (tslist == null)
				{
					System.out.println("tslist is NULL! Cannot plot!");
					// A null list ends run quietly, so this and later IDs get no image.
					return;
				}
				for(CTimeSeries cts : tslist)
				{
					int sdi = cts.getSDI();
					if (id != null && id != sdi)
						continue;
					selectedTs = cts;
					tv = ctx.getMostRecentValue(cts);
					break;
				}
				tsCompassPlot.plot(selectedTs, tv);
	
				JFreeChart chart = tsCompassPlot.getChart();
				File tmpFile = ctx.makeTmpFile("plot_", ".png");
				ChartUtilities.saveChartAsPNG(tmpFile, chart, width, height);
				out.println("<img src=\"tmp/" + tmpFile.getName() + "\" />");
				out.println("<br/>");
			}
			catch (Exception ex)
			{
				String msg = "TsPlotChart: " + ex;
				out.println(msg);
				ex.printStackTrace();
				// The first failure aborts all remaining IDs.
				throw new WebPageException(msg);
			}
		}
	}
	
	public static String formatName(String name)
	{
		if (name == null)
			return null;
		// For example, "Wind_Dir" becomes " Wind Dir ".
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
