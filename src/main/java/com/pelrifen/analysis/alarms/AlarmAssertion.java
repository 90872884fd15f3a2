/*
 * Plain holder for one alarm; every setter stores its value unchecked and every getter returns it
 * as is. The three ids start at -1 and the strings, dates and descriptor at null until set.
 * AlarmAssertionsColumnizer turns the fields into table text and AlarmAssertionsColumnComparator
 * sorts on them.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import java.util.Date;

/**
 * One alarm on a time series: a row of tsdb_alarm_assertion (current) or tsdb_alarm_history
 * (ended), with the descriptor, severity name and source name filled in for display.
 */
public class AlarmAssertion
{
	/**
	 * Shown as plain text in column 0 and compared numerically, so an unset id sorts before every
	 * real one.
	 */
	private int dataId = -1;
	private int sourceId = -1;
	private int severityId = -1;
	/**
	 * Column 6 text comes from passing these bits to tsdb.flags2LimitCodes.
	 */
	private int flagValue = 0;
	private String message = null;
	/**
	 * A null time is shown as empty and sorts before every real time in columns 3 and 4.
	 */
	private Date assertTime = null;
	private String comment = null;
	/**
	 * Stays null while the alarm is current, so current alarms sort first by end time.
	 */
	private Date endTime = null;
	private boolean wasDismissed = false;
	private String dismissedBy = null;
	/**
	 * Gives the site and time-series name for columns 1 and 2; when null both columns are empty.
	 */
	private DataDescriptor dataDescriptor = null;
	/**
	 * Text of column 5; null shows as empty and compares as empty text.
	 */
	private String displaySeverity = null;
	private String displaySource = null;
	/** Used by AlarmDbCache while it matches its cache against the database. */
	public boolean in_db = false;

	public AlarmAssertion()
	{
	}

	public int getDataId()
	{
		return dataId;
	}

	public void setDataId(int dataId)
	{
		this.dataId = dataId;
	}

	public int getSourceId()
	{
		return sourceId;
	}

	public void setSourceId(int sourceId)
	{
		this.sourceId = sourceId;
	}

	public int getSeverityId()
	{
		return severityId;
	}

	public void setSeverityId(int severityId)
	{
		this.severityId = severityId;
	}

	public int getFlagValue()
	{
		return flagValue;
	}

	public void setFlagValue(int flagValue)
	{
		this.flagValue = flagValue;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Date getAssertTime()
	{
		return assertTime;
	}

	public void setAssertTime(Date assertTime)
	{
		this.assertTime = assertTime;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public Date getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}

	public boolean isWasDismissed()
	{
		return wasDismissed;
	}

	public void setWasDismissed(boolean wasDismissed)
	{
		this.wasDismissed = wasDismissed;
	}

	public String getDismissedBy()
	{
		return dismissedBy;
	}

	public void setDismissedBy(String dismissedBy)
	{
		this.dismissedBy = dismissedBy;
	}

	public DataDescriptor getDataDescriptor()
	{
		return dataDescriptor;
	}

	public void setDataDescriptor(DataDescriptor dataDescriptor)
	{
		this.dataDescriptor = dataDescriptor;
	}

	public String getDisplaySeverity()
	{
		return displaySeverity;
	}

	public void setDisplaySeverity(String displaySeverity)
	{
		this.displaySeverity = displaySeverity;
	}

	public String getDisplaySource()
	{
		return displaySource;
	}

	public void setDisplaySource(String displaySource)
	{
		this.displaySource = displaySource;
	}
}
