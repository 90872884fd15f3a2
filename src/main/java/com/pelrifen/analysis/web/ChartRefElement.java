/*
 * Page element that places a named chart on the page, drawing it once, once per time series, or
 * once per site. init looks the name up in the website's chart specs, creates the ChartExec for
 * its type and applies size and spec; run then sets title and subtitle and calls the exec's run.
 * In the per-series and per-site modes it temporarily registers a group in the user context and
 * points the context's group property at it. It also hides the dataIds property so the exec plots
 * from that group, then restores both properties afterwards.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.Site;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Looks up a chart in the website by name.
 *
 */
public class ChartRefElement extends PageElement
{
	/**
	 * -1 means unset; only values above zero override the chart spec.
	 */
	private int height = -1;
	private int width = -1;
	private String chartName;
	private ChartExec chartExec;
	private ChartSpec chartSpec;
	private boolean perSite;
	private boolean perTS;

	public ChartRefElement(String chartName)
	{
		super();
		this.chartName = chartName;
		chartExec = null;
		chartSpec = null;
		perSite = false;
		perTS = false;
	}
	
	public String getChartName()
	{
		return chartName;
	}

	/**
	 * Must be called to initialize the derived exec object.
	 */
	public void init()
	{
		// Needs parent to be set. An unknown chart name leaves chartSpec null and run outputs
		// nothing; an unrecognized type leaves chartExec null and run outputs only the spec's time
		// range element.
		chartSpec = parent.getWebSite().findChart(chartName);
		if (chartSpec != null)
			chartExec = ChartExec.getChartExec(chartSpec.getChartType());
		if (chartExec == null)
			return;
		
		// Width and height settings:
		// If set on a ChartRefElement, then these override all other settings
		// If set in the ChartSpec, they override default settings.
		chartExec.setChartSpec(chartSpec);
		// When neither this element nor the spec gives a size, the exec keeps its defaults of
		// height 400 and width 600.
		if (height > 0)
			chartExec.setHeight(height);
		else if (chartSpec.getHeight() > 0)
			chartExec.setHeight(chartSpec.getHeight());
		if (width > 0)
			chartExec.setWidth(width);
		else if (chartSpec.getWidth() > 0)
			chartExec.setWidth(chartSpec.getWidth());
		
		chartExec.setMultiple(chartSpec.isMultiple());
	}

	@Override
	public void run(PrintWriter out, UserContext ctx)
		throws DbIoException, WebPageException
	{
		if (chartSpec == null)
			return;
		// The time range element runs even when the chart type is unrecognized.
		TimeRangeElement ttr = chartSpec.getTimeRange();
		if (ttr != null)
			ttr.run(out, ctx);

		if (chartExec == null)
			return;
		
		chartExec.setTitle(EnvExpander.expand(chartSpec.getTitle(), ctx.getProperties()));

		TsGroup grp;
		String dataIds = null;
		String origGroupName;
		// perTS takes precedence when both perTS and perSite are set.
		if (perTS)
		{
			dataIds = ctx.getProperty("dataIds");
			// Removing dataIds makes getTsPlotParms take its group path, which then finds the
			// one-series group below; the value is put back after the loop.
			ctx.rmProperty("dataIds");
			if (dataIds == null || dataIds.length() <= 0)
			{
				Logger.instance().warning("perTS specified with no time series! "
					+ "dataids is nullCannot produce report.");
				return;
			}
			String arr[] = dataIds.split(",");
			if (arr == null || arr.length <= 0)
			{
				Logger.instance().warning("perTS specified with no time series! "
					+ "Cannot produce report.");
				return;
			}
			grp = null;
			TempestTsdb tsdb = ctx.getTsdb();
			origGroupName = ctx.getProperty("group");
			
			TsGroup tsg = new TsGroup();
			for(String tsidStr : arr)
			{
				try
				{
					// A single TsGroup named "temp" is reused: for each ID in turn it is emptied,
					// given one descriptor, registered and charted.
					grp = tsg;
					
					grp.getExpandedList().clear();
					grp.setGroupName("temp");
					
					int sdi = Integer.parseInt(tsidStr);
					DataDescriptor dd = tsdb.readDataDescriptor(sdi);
					try
					{
						Site s = tsdb.getSiteById(dd.getSiteId());
						dd.setSite(s);
						grp.addToExpandedList(dd);
						ctx.addGroup(grp);
						ctx.setProperty("group", "temp");
		
						s = dd.getSite();
						chartExec.setSubtitle(formatName(s.getDisplayName()));
						grp.setIsExpanded(true);
						chartExec.run(out, ctx);
						out.println("<p/>");
					}
					catch(NoSuchObjectException ex)
					{
						Logger.instance()
							.warning("perTS specified with no time series! "
								+ "Cannot produce report. " + ex.getMessage());
						ex.printStackTrace();
					}
				}
				catch (NumberFormatException ex)
				{
					// A non-numeric ID is skipped without a chart.
					grp = null;
				}
				ctx.removeGroup(grp);
				ctx.rmProperty("group");
			}
			// Restores the caller's group property, which the loop removed, and the saved dataIds
			// value.
			if (origGroupName != null)
				ctx.setProperty("group", origGroupName);
			ctx.setProperty("dataIds", dataIds);
		}
		else if (perSite)
		{
			origGroupName = ctx.getProperty("group");
System.out.println("origGroupName=" + origGroupName);
			// Without a group property the IDs come from dataIds; a single non-numeric entry
			// abandons the whole list and no chart is drawn.
			if (origGroupName == null)
			{
				dataIds = ctx.getProperty("dataIds");
				ctx.rmProperty("dataIds");
				if (dataIds != null && dataIds.length() > 0)
				{
					String arr[] = dataIds.split(",");
					if (arr != null && arr.length > 0)
					{
						grp = new TsGroup();
						grp.setGroupName("temp");
						TempestTsdb tsdb = ctx.getTsdb();
						for(String tsidStr : arr)
						{
							try
							{
								int sdi = Integer.parseInt(tsidStr);
								DataDescriptor dd = tsdb.readDataDescriptor(sdi);
								try
								{
									Site s = tsdb.getSiteById(dd.getSiteId());
									dd.setSite(s);
									grp.addToExpandedList(dd);
								}
								catch(NoSuchObjectException ex)
								{
									Logger.instance()
										.warning("perSite specified with no group or time series! "
											+ "Cannot produce report. " + ex.getMessage());
									ex.printStackTrace();
								}
							}
							catch (NumberFormatException ex)
							{
								grp = null;
								break;
							}
						}
					}
					else
						grp = null;
				}
				else
					grp = null;
			}
			else
				grp = ctx.getGroup(origGroupName);
			if (grp == null)
			{
				Logger.instance().warning("perSite specified with no group or time series! "
					+ "Cannot produce report.");
				if (dataIds != null)
					ctx.setProperty("dataIds", dataIds);
				return;
			}
			// A new chart starts whenever the site ID changes, so entries of one site are only
			// charted together if they are adjacent after this sort. For sites 5, 5, 7: the first
			// entry meets curSiteId -1 with an empty group and only records site 5. The entry for
			// site 7 then charts the two site-5 series, and the final block below charts site 7.
			ArrayList expList = grp.getExpandedList();
			Collections.sort(expList);
			Site s = null;
			int curSiteId = -1;
			TsGroup siteGroup = new TsGroup();
			siteGroup.setGroupName("site-data");
			ctx.addGroup(siteGroup);
			ctx.setProperty("group", "site-data");

			for(Object o : expList)
			{
				DataDescriptor dd = (DataDescriptor)o;
				if (dd.getSiteId() != curSiteId)
				{
					// time to plot what we have
					if (siteGroup.getExpandedList().size() > 0)
					{
						String desc = s.getDisplayName() + " - " + s.getBriefDescription();
						chartExec.setSubtitle(desc);
System.out.println("(1)Plotting " + siteGroup.getExpandedList().size() + " time series, grp=" + siteGroup);
						ctx.addGroup(siteGroup);
						ctx.setProperty("group", "site-data");
						siteGroup.setIsExpanded(true);
						chartExec.run(out, ctx);
						out.println("<p/>");
						siteGroup.getExpandedList().clear();
					}
					s = dd.getSite();
					curSiteId = dd.getSiteId();
				}
System.out.println("Adding dd " + dd.getDisplayName() + " to " + siteGroup);
				siteGroup.addToExpandedList(dd);
			}
			
			if (siteGroup.getExpandedList().size() > 0)
			{
				ctx.addGroup(siteGroup);
				ctx.setProperty("group", "site-data");
				siteGroup.setIsExpanded(true);
				
				// The last site's subtitle is only the display name, without the brief description
				// used above.
				chartExec.setSubtitle(s.getDisplayName());
System.out.println("(2)Plotting " + siteGroup.getExpandedList().size() + " time series.");
				chartExec.run(out, ctx);
				out.println("<p/>");
			}
			ctx.removeGroup(siteGroup);
			if (origGroupName != null)
				ctx.setProperty("group", origGroupName);
			if (dataIds != null)
				ctx.setProperty("dataIds", dataIds);
		}
		else
		{
			// Plain mode draws one chart using the spec's subtitle, with context properties
			// expanded.
			chartExec.setSubtitle(EnvExpander.expand(chartSpec.getSubtitle(), ctx.getProperties()));
			chartExec.run(out, ctx);		
		}
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getHeight()
	{
		return height;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getWidth()
	{
		return width;
	}

	public void setPerSite(boolean b)
	{
		perSite = b;
	}

	public void setPerTS(boolean b)
	{
		perTS = b;
	}
}
