package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * One row of tsdb_alarm_action with its properties (tsdb_alarm_action_property), and the
 * executor that Severity.init attaches to it.
 */
public class AlarmAction
{
	/** Data older than this is not 'current' for an action that only alarms on current data. */
	public static final long CURRENT_DATA_MS = 60L * 60L * 1000L;

	private int actionId = -1;
	private String actionName = null;
	private String actionType = null;
	private boolean enabled = true;
	private boolean currentDataOnly = false;
	private String description = null;
	private Properties props = new Properties();
	private AlarmActionExec exec = null;

	public AlarmAction()
	{
	}

	/**
	 * Hands the alarm to the executor. Nothing is done when no executor was prepared, or when
	 * the action is for current data only and the data is older than CURRENT_DATA_MS.
	 */
	public void assertAlarm(DataDescriptor parm, String detail, Date time)
	{
		if (!canExec(time))
			return;
		try
		{
			exec.assertAlarm(parm, detail, time);
		}
		catch(AlarmActionException ex)
		{
			Logger.instance().warning("Alarm action '" + actionName
				+ "' cannot assert alarm: " + ex.getMessage());
		}
	}

	/** Hands the dismissal to the executor, under the same conditions as assertAlarm. */
	public void dismissAlarm(DataDescriptor parm, Date assertTime, Date dismissTime)
	{
		if (!canExec(assertTime))
			return;
		try
		{
			exec.dismissAlarm(parm, assertTime, dismissTime);
		}
		catch(AlarmActionException ex)
		{
			Logger.instance().warning("Alarm action '" + actionName
				+ "' cannot dismiss alarm: " + ex.getMessage());
		}
	}

	private boolean canExec(Date time)
	{
		if (exec == null)
		{
			Logger.instance().warning("Alarm action '" + actionName
				+ "' has no executor, alarm not sent.");
			return false;
		}
		if (currentDataOnly && time != null
		 && System.currentTimeMillis() - time.getTime() > CURRENT_DATA_MS)
		{
			Logger.instance().debug1("Alarm action '" + actionName
				+ "' is for current data only, skipping alarm at " + time);
			return false;
		}
		return true;
	}

	public int getActionId()
	{
		return actionId;
	}

	public void setActionId(int actionId)
	{
		this.actionId = actionId;
	}

	public String getActionName()
	{
		return actionName;
	}

	public void setActionName(String actionName)
	{
		this.actionName = actionName;
	}

	public String getActionType()
	{
		return actionType;
	}

	public void setActionType(String actionType)
	{
		this.actionType = actionType;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isCurrentDataOnly()
	{
		return currentDataOnly;
	}

	public void setCurrentDataOnly(boolean currentDataOnly)
	{
		this.currentDataOnly = currentDataOnly;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/** @return the property value, the name matched without regard to case, or null */
	public String getProperty(String name)
	{
		return PropertiesUtil.getIgnoreCase(props, name);
	}

	/** Sets a property, replacing one whose name differs only in case; null removes it. */
	public void setProperty(String name, String value)
	{
		PropertiesUtil.rmIgnoreCase(props, name);
		if (value != null)
			props.setProperty(name, value);
	}

	@SuppressWarnings("unchecked")
	public Enumeration<String> getPropertyNames()
	{
		return (Enumeration<String>)props.propertyNames();
	}

	public Properties getProps()
	{
		return props;
	}

	public AlarmActionExec getExec()
	{
		return exec;
	}

	public void setExec(AlarmActionExec exec)
	{
		this.exec = exec;
	}
}
