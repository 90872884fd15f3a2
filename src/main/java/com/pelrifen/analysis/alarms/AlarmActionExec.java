package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import java.util.Date;

/**
 * Base of the alarm action plug-ins. Severity.init creates the subclass named by the exec class
 * of the action type, hands it the database and its action, then calls prepareForExec.
 */
public abstract class AlarmActionExec
{
	protected AlarmAction action = null;
	protected TempestTsdb tsdb = null;

	public void setTsdb(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}

	public void setAction(AlarmAction action)
	{
		this.action = action;
	}

	/** @return the properties this executor reads, each as "name - explanation" */
	public abstract String[] listValidProperties();

	/** Reads the action's properties and gets ready to send. */
	public abstract void prepareForExec() throws AlarmActionException;

	public abstract void assertAlarm(DataDescriptor parm, String detail, Date time)
		throws AlarmActionException;

	public abstract void dismissAlarm(DataDescriptor parm, Date assertTime, Date dismissTime)
		throws AlarmActionException;

	public abstract String getHelpText();
}
