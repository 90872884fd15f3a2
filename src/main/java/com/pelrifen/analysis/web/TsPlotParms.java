/*
 * Holds the parameters of one time-series plot request: a set of data IDs, start and end time
 * strings, titles, site name and time zone. The times stay as text until getStartDate or
 * getStopDate converts them through WebPage.convert2Date. Keywords such as "now" or "days-7" are
 * therefore resolved at the moment of that call, not when they are set.
 */
package com.pelrifen.analysis.web;

import ilex.var.TimedVariable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeSet;

public class TsPlotParms
{
	/**
	 * A TreeSet keeps the IDs in ascending order and drops duplicates, so getDataIds output is
	 * sorted and unique.
	 */
	private TreeSet<Integer> dataIds;
	private String startTime;
	private String endTime;
	private String title;
	private String subtitle;
	private String siteName;
	private String tz;

	private TimeZone timeZone;
	ArrayList<TimedVariable> mostRecentData;
	private SimpleDateFormat sdf;

	public TsPlotParms()
	{
		dataIds = new TreeSet<Integer>();
		startTime = "";
		endTime = "";
		title = "";
		subtitle = "";
		mostRecentData = new ArrayList<TimedVariable>();
		sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm"); 
		// setTZ sets the zone on sdf, so it must run after sdf is created.
		setTZ("UTC");
	}

	public TreeSet<Integer> getDataIdList()
	{
		return dataIds;
	}

	public void addDataId(int dataId)
	{
		dataIds.add(new Integer(dataId));
	}
	
	/**
	 * Splits on commas and spaces and adds to the IDs already held, without clearing them.
	 * Non-numeric tokens are skipped, so "12, x,7,12" adds 7 and 12.
	 */
	public void setDataIds(String dataIdStr)
	{
		StringTokenizer st = new StringTokenizer(dataIdStr, ", ");
		while(st.hasMoreTokens())
		{
			try
			{
				int dataId = Integer.parseInt(st.nextToken());
				dataIds.add(new Integer(dataId));
			}
			catch (NumberFormatException ex)
			{
				// skip it
			}
		}
	}
	
	/**
	 * Joins the IDs with commas, for example {7,12} gives "7,12". An empty set gives an empty
	 * string.
	 */
	public String getDataIds()
	{
		StringBuilder sb = new StringBuilder();
		for(Integer i : dataIds)
		{
			if (sb.length() > 0)
				sb.append(',');
			sb.append(i);
		}
		return sb.toString();
	}
	
	public String getStartTime()
	{
		return startTime;
	}
	
	public void setStartTime(String time)
	{
		startTime = time;
	}
	
	public String getEndTime()
	{
		return endTime;
	}
	
	public void setEndTime(String time)
	{
		endTime = time;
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
	
	/**
	 * Lines are separated with HTML breaks, so the text is meant to go straight into a page.
	 */
	@Override
	public String toString()
	{
		String ret = "";
		String dataIdStr = getDataIds();
		ret = "DDs: " + dataIdStr + "<br>\n";
		String hdr = "StartTime: ";
		
		hdr = hdr + startTime + "<br>\n";
		ret = ret + hdr;
		hdr = "StopTime: ";
		hdr = hdr + endTime + "<br>\n";
		ret = ret + hdr;
		return ret;
	}

	/**
	 * Parsed as a start time, so a date without a time of day means midnight.
	 */
	public Date getStartDate()
	{
		return WebPage.convert2Date(startTime, false);
	}
	
	/**
	 * Parsed as an end time, so a date without a time of day means the last millisecond of that
	 * day.
	 */
	public Date getStopDate()
	{
		return WebPage.convert2Date(endTime, true);
	}

	public String getTZ() 
	{
		return tz;
	}

	/**
	 * Keeps the zone name and the TimeZone in step and applies the zone to sdf. An ID that
	 * TimeZone does not recognise yields GMT.
	 */
	public void setTZ(String tz) 
	{
		this.tz = tz;
		timeZone = TimeZone.getTimeZone(tz);
		sdf.setTimeZone(timeZone);
	}
	
	public ArrayList<TimedVariable> getMostRecentData()
	{
		return mostRecentData;
	}

	public void setMostRecentData(ArrayList<TimedVariable> data)
	{
		mostRecentData = data;
	}

	public String getSiteName() 
	{
		return siteName;
	}

	public void setSiteName(String siteName) 
	{
		this.siteName = siteName;
	}



}
