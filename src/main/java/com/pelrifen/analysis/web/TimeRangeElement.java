package com.pelrifen.analysis.web;

import java.io.PrintWriter;

/**
 * A named time range (<timerange name="" starttime="" endtime=""/>). Start and end are the
 * keywords or dates that WebPage.convert2Date reads (now, today, days-N, dd-MMM-yyyy ...).
 * On a page it runs silently first and gives the user context its 'timestart' and 'timeend',
 * unless the request or session already set them. In a chart it names the chart's range; the
 * chart reads start and end itself.
 */
public class TimeRangeElement extends PageElement
{
	private String name;
	private String startTime = null;
	private String endTime = null;
	private boolean silent = false;

	public TimeRangeElement(String name)
	{
		super();
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	/** The range then writes nothing and sets the context's time properties. */
	public void setSilent()
	{
		silent = true;
	}

	@Override
	public void run(PrintWriter out, UserContext ctx)
	{
		if (silent)
		{
			if (startTime != null && ctx.getProperty("timestart") == null)
				ctx.setProperty("timestart", startTime);
			if (endTime != null && ctx.getProperty("timeend") == null)
				ctx.setProperty("timeend", endTime);
		}
		else if (name != null)
			out.println("<div class=\"timerange\">" + formatName(name) + "</div>");
	}
}
