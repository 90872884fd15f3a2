/*
 * Base for the chart types that render a chart into a web page. ChartRefElement obtains a subclass
 * from getChartExec, then sets its spec, size, title and subtitle before calling run. Subclasses
 * call getTsPlotParms from run to turn the spec and the user context's properties into a time
 * range, time zone and list of data IDs. The default run and download write nothing.
 */
package com.pelrifen.analysis.web;

import decodes.tsdb.DbIoException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;

public abstract class ChartExec
{
	/**
	 * Copied from ChartSpec.isMultiple by ChartRefElement.init; nothing in this class reads it
	 * beyond the getter.
	 */
	private boolean multiple;
	/** The title of the chart. */
	protected String title = null;
	/** The subtitle of the chart. */
	protected String subtitle = null;
	/** The chart height in pixels */
	protected int height = 400;
	/** The chart width in pixels */
	protected int width = 600;
	/**
	 * Must be set through setChartSpec before getTsPlotParms runs, which reads it without a null
	 * check.
	 */
	protected ChartSpec chartSpec = null;
	
	public ChartExec()
	{
	}
	
	/**
	 * Builds the parameters in a fixed precedence: the chart spec's time range is applied first,
	 * then the context's timestart and timeend properties replace it. A dataIds property wins over
	 * any group. Otherwise the group name comes from the spec, is replaced by the context's group
	 * property if present, and then passes through each refinement in list order, each refinement
	 * receiving the previous result.
	 */
	protected TsPlotParms getTsPlotParms(UserContext ctx)
	{
		TsPlotParms tsPlotParms = new TsPlotParms();

		String timeZone = ctx.getProperty("timezone");
		if (timeZone == null)
			timeZone = WebSite.getInstance().getTZ();
		tsPlotParms.setTZ(timeZone);
		
		// Time ranges specified in ChartSpec can be overridden by properties.
		TimeRangeElement tsRange = this.chartSpec.getTimeRange();
		if (tsRange != null)
		{
			String tsStart = tsRange.getStartTime();
			if (tsStart != null)
			{
				System.out.println("ChartSpec TimeRangeElement start '" + tsStart + "'");
				tsPlotParms.setStartTime(tsStart);
			}
			String tsEnd = tsRange.getEndTime();
			if (tsEnd != null)
			{
				System.out.println("ChartSpec TimeRangeElement end '" + tsEnd + "'");
				tsPlotParms.setEndTime(tsEnd);
			}
		}
		
		// Properties override.
		String tsStart = ctx.getProperty("timestart");
		if (tsStart != null)
			tsPlotParms.setStartTime(tsStart);
		String tsEnd = ctx.getProperty("timeend");
		if (tsEnd != null)
			tsPlotParms.setEndTime(tsEnd);
		
		String siteName = ctx.getProperty("site");
		if (siteName != null)
			tsPlotParms.setSiteName(siteName);
		
		String dataIds = ctx.getProperty("dataIds");
		if (dataIds != null)
		{
System.out.println("ChartExec.getTsPlotParms - plotting idlist '" + dataIds + "'");
			tsPlotParms.setDataIds(dataIds);
		}
		else
		{
			String groupSetting = chartSpec.getGroupSet();

			// A "group" property in the context overrides the chart's group.
			String grpName = ctx.getProperty("group");
			if (grpName != null)
				groupSetting = grpName;
			
			ArrayList<RefineGroupElement> refines = chartSpec.getGroupRefines();
System.out.println("group refines");
			if (refines != null)
			{
				for(RefineGroupElement refinedGrp : refines)
					groupSetting = refinedGrp.makeRefinedGroup(groupSetting, ctx);
			}

			TsGroup tsGroup = ctx.getGroup(groupSetting);
			// An unknown group name is logged and replaced by an empty group, so the parameters
			// end up with no data IDs rather than failing.
			if (tsGroup == null)
			{
				Logger.instance().warning("No such time-series group '" + groupSetting + "'");
				tsGroup = new TsGroup();
			}
System.out.println("ChartExec.getTsPlotParms - plotting group '" + groupSetting + "' with " +
	tsGroup.getExpandedList().size() + " TS. grp=" + tsGroup);

			for(TimeSeriesIdentifier tsid : tsGroup.getExpandedList())
			{
				tsPlotParms.addDataId(tsid.getKey());
			}
		}
		tsPlotParms.setTitle(title);
		tsPlotParms.setSubtitle(subtitle);
		
		return tsPlotParms;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public String getSubtitle()
	{
		return subtitle;
	}
	
	public void download(PrintWriter out, UserContext ctx)
	{
		// NO-OP by default
	}
	
	public void run(PrintWriter out, UserContext ctx) throws DbIoException, WebPageException
	{
		
	}
	
	/**
	 * Maps a chart type name, ignoring case, to a new instance; the three table types share
	 * TableChart and differ only in the renderer set here. An unknown name is logged and yields
	 * null, which ChartRefElement.init treats as no chart. chartType must not be null, since
	 * equalsIgnoreCase is called on it.
	 */
	public static ChartExec getChartExec(String chartType)
	{
		if (chartType.equalsIgnoreCase("tsplot"))
			return new TsPlotChart();
		else if (chartType.equalsIgnoreCase("plot"))
			return new TimeSeriesPlotChart();
		else if (chartType.equalsIgnoreCase("htmltable"))
		{
			TableChart tc = new TableChart();
			tc.setRenderer(new HtmlTableRenderer());
			return tc;
		}
		else if (chartType.equalsIgnoreCase("middlesborotable"))
		{
			TableChart tc = new TableChart();
			tc.setRenderer(new MiddlesBoroTableRenderer());
			return tc;
		}
		else if (chartType.equalsIgnoreCase("exceltable"))
		{
			TableChart tc = new TableChart();
			tc.setRenderer(new ExcelTableRenderer());
			return tc;
		}
		else if (chartType.equalsIgnoreCase("bar"))
			return new BarChart();
		else if (chartType.equalsIgnoreCase("wind"))
			return new WindPlotChart();
		else if (chartType.equalsIgnoreCase("dial"))
			return new DialChart();
		else if (chartType.equalsIgnoreCase("thermometer"))
			return new ThermometerChart();
		else if (chartType.equalsIgnoreCase("arcdial"))
			return new ArcDialChart();
		else if (chartType.equalsIgnoreCase("compass"))
			return new CompassChart();
		else
		{
			Logger.instance().warning("Unrecognized chartType '" + chartType + "'");
			return null;
		}
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setChartSpec(ChartSpec chartSpec)
	{
		this.chartSpec = chartSpec;
	}

	public boolean isMultiple()
	{
		return multiple;
	}

	public void setMultiple(boolean multiple)
	{
		this.multiple = multiple;
	}
}
