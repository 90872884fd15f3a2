package com.pelrifen.analysis.web;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A named part of the year with its own limits. Start and end are kept as text
 * "MMM dd HH:mm:ss" (no year, 15 characters, stored in tsdb_property as "start end"); SeasonsList
 * works out the dates of the current year into start and end.
 */
public class Season implements Comparable<Season>
{
	private String seasonName;
	private String startDate = null;
	private String endDate = null;
	private Date start = null;
	private Date end = null;

	public Season(String seasonName)
	{
		this.seasonName = seasonName;
	}

	public String getSeasonName()
	{
		return seasonName;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public String getEndDate()
	{
		return endDate;
	}

	public void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}

	public Date getStart()
	{
		return start;
	}

	public void setStart(Date start)
	{
		this.start = start;
	}

	public Date getEnd()
	{
		return end;
	}

	public void setEnd(Date end)
	{
		this.end = end;
	}

	/**
	 * Orders by the start text as a time of the year; seasons whose start cannot be read come
	 * last, ordered by name.
	 */
	public int compareTo(Season other)
	{
		Date s1 = yearTime(startDate), s2 = yearTime(other.startDate);
		if (s1 != null && s2 != null && !s1.equals(s2))
			return s1.compareTo(s2);
		if (s1 != null && s2 == null)
			return -1;
		if (s1 == null && s2 != null)
			return 1;
		String n1 = seasonName == null ? "" : seasonName;
		return n1.compareToIgnoreCase(other.seasonName == null ? "" : other.seasonName);
	}

	private static Date yearTime(String s)
	{
		if (s == null)
			return null;
		try { return new SimpleDateFormat("MMM dd HH:mm:ss").parse(s.trim()); }
		catch(ParseException ex) { return null; }
	}
}
