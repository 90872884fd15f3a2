package com.pelrifen.lrgs.dcpcom.db;

import java.util.Date;

/**
 *The ScheduleStats maintains statistics about the performance of a schedule
 * entry.
 */
public class ScheduleStats
{
    private ScheduleEntry scheduleEntry = null;
	private Date lastRun = null;
	private int numPlatsContacted = 0;
	private int numErrors = 0;
	
	/** 
	 * Constructor.
	 * @param scheduleEntry the schedule entry owned by this object
	 */
	public ScheduleStats(ScheduleEntry scheduleEntry)
	{
		super();
		this.scheduleEntry = scheduleEntry;
	}

	/** @return the lastRun */
	public Date getLastRun()
	{
		return lastRun;
	}

	/** @param lastRun the lastRun to set */
	public void setLastRun(Date lastRun)
	{
		this.lastRun = lastRun;
	}

	/** @return the numPlatsContacted */
	public int getNumPlatsContacted()
	{
		return numPlatsContacted;
	}

	/** @param numPlatsContacted the numPlatsContacted to set */
	public void setNumPlatsContacted(int numPlatsContacted)
	{
		this.numPlatsContacted = numPlatsContacted;
	}

	/** @return the numErrors */
	public int getNumErrors()
	{
		return numErrors;
	}

	/** @param numErrors the numErrors to set */
	public void setNumErrors(int numErrors)
	{
		this.numErrors = numErrors;
	}

	/** @return the scheduleEntry */
	public ScheduleEntry getScheduleEntry()
	{
		return scheduleEntry;
	}
}
