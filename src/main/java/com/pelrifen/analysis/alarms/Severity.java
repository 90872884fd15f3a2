/*
 * Holds a named alarm severity and the ordered list of actions attached to it. init binds each
 * action to an executor: it looks up the action's type in the database's AlarmType enumeration,
 * instantiates the class that enum value names, and prepares it. assertAlarm and dismissAlarm then
 * pass each event to the enabled actions in list order, skipping disabled ones.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.db.DbEnum;
import decodes.db.EnumValue;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Date;

public class Severity
{
	private int severityId;
	private String severityName;
	private String description;
	private Date lastModified;
	private ArrayList<AlarmAction> alarmActionList;

	public Severity()
	{
		// The id stays -1 until setSeverityId or the full constructor supplies one.
		severityId = -1;
		severityName = null;
		description = null;
		lastModified = null;
		alarmActionList = new ArrayList<AlarmAction>();
	}

	public Severity(String severityName, String description)
	{
		this.severityId = -1;
		this.severityName = severityName;
		this.description = description;
		this.lastModified = null;
		alarmActionList = new ArrayList<AlarmAction>();
	}

	public Severity(int severityId, String severityName, String description, 
			Date lastModified, ArrayList<AlarmAction> alarmActionList)
	{
		this.severityId = severityId;
		this.severityName = severityName;
		this.description = description;
		this.lastModified = lastModified;
		// The list is kept by reference, so the caller's later changes to it show up here; a null
		// list makes assertAlarm, dismissAlarm and init throw.
		this.alarmActionList = alarmActionList;
	}

	/**
	 * Calls all the actions that are enabled for this severity and indicates that
	 * an alarm should be asserted for the parameter and associated time indicated.
	 * @param parm the data parameter
	 * @param detail the alarm detail text
	 * @param time the time of the alarm
	 */
	public void assertAlarm(DataDescriptor parm, String detail, Date time)
	{
		Logger.instance().debug1("Severity.assertAlarm: numActions="
			+ alarmActionList.size());
		for(AlarmAction action : alarmActionList)
		{
			if (!action.isEnabled())
				continue;
			Logger.instance().debug1("Severity.assertAlarm: executing "
				+ "action '" + action.getActionName() + "'");
			action.assertAlarm(parm, detail, time);
		}
	}

	public void dismissAlarm(DataDescriptor parm, Date alarmAssertedTime, Date dismissalTime)
	{
		for(AlarmAction action : alarmActionList)
		{
			if (!action.isEnabled())
				continue;
			action.dismissAlarm(parm, alarmAssertedTime, dismissalTime);
		}
	}


	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<AlarmAction> getAlarmActionList()
	{
		return alarmActionList;
	}

	public void setAlarmActionList(ArrayList<AlarmAction> alarmActionList)
	{
		this.alarmActionList = alarmActionList;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Date getLastModified()
	{
		return lastModified;
	}

	public void setLastModified(Date lastModified)
	{
		this.lastModified = lastModified;
	}

	public int getSeverityId()
	{
		return severityId;
	}

	public void setSeverityId(int severityId)
	{
		this.severityId = severityId;
	}

	public String getSeverityName()
	{
		return severityName;
	}

	public void setSeverityName(String severityName)
	{
		this.severityName = severityName;
	}
	
	public void addAlarmAction(AlarmAction alarmAction)
	{
		alarmActionList.add(alarmAction);
	}


	/**
	 * Runs through the alarm actions in this Severity object.
	 * Each alarm action is initialized by creating the appropriate
	 * subclass of AlarmActionExec.
	 */
	public void init(TempestTsdb tsdb)
	{
		Logger.instance().debug1("Initializing severity '" + severityName + "'");
		DbEnum alarmTypeEnum = tsdb.readDbEnum("AlarmType");
		// Without this enumeration no action in the list gets an executor.
		if (alarmTypeEnum == null)
		{
			Logger.instance().warning("Cannot initialize severity '"
				+ severityName + "' no AlarmType enumeration in database.");
			return;
		}
		for(AlarmAction action : alarmActionList)
		{
			// The action's type string is the key into AlarmType, and the matching value names the
			// executor class.
			EnumValue ev = alarmTypeEnum.findEnumValue(action.getActionType());
			if (ev == null)
			{
				Logger.instance().warning("Cannot initialize action '"
					+ action.getActionName() + "' in severity '" + severityName
					+ "' no ActionType enum value for '" + action.getActionType() + "'");
				continue;
			}
			try
			{
				// newInstance needs a public no-argument constructor. setExec runs only after
				// prepareForExec returns, so an action whose preparation throws is left without a
				// new executor.
				AlarmActionExec exec = (AlarmActionExec)ev.getExecClass().newInstance();
				exec.setTsdb(tsdb);
				exec.setAction(action);
				exec.prepareForExec();
				action.setExec(exec);
			}
			catch (Exception ex)
			{
				// Failures are logged per action and the loop continues, so one bad action does
				// not keep the rest from initializing.
				Logger.instance().warning("Cannot construct alarm action for type '"
					+ action.getActionType() + "': " + ex);
			}
		}
	}

}
