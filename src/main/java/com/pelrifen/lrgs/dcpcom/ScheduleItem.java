package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;

import java.util.Date;

/*
 * Container for a schedule entry and the last time it ran.
*/

public class ScheduleItem
{	// Wraps an schedule entry
	private ScheduleEntry scheduleEntry = null; // The database record.
    /**
     * Null until setLastRunTime is first called, so callers must treat null as never run.
     */
    private Date lastRunTime = null;
    
    transient boolean checked = false; // a temp flag marking that a currently active cron expression has been checked for a new run time.
    
	/**
	 * Only the entry is set here; lastRunTime stays null.
	 */
	public ScheduleItem(ScheduleEntry entry)
	{
		this.scheduleEntry = entry;
	}
	
    public ScheduleEntry getScheduleEntry()
	{
		return scheduleEntry;
	}

	public Date getLastRunTime()
	{
		return lastRunTime;
	}

	public void setLastRunTime(Date lastRunTime)
	{
		this.lastRunTime = lastRunTime;
	}

	public void setScheduleEntry(ScheduleEntry scheduleEntry)
	{
		this.scheduleEntry = scheduleEntry;
	}
}
