/*
 * Answers an asserted alarm by logging a message, then writing the siren ALARM command as a new
 * sample into the first time series of a configured time-series group. prepareForExec only reads
 * the TZName and SirenControlGroup properties. dismissAlarm just logs.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.belvarel.clients.bhutan.SirenCommands;

import decodes.tsdb.CTimeSeries;

import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
*
* This module extends the AlarmActionExec class.
* It implements a class for issuing directives to the Siren.
* 
*/

public class SirenAlarm extends AlarmActionExec
{
	private String[] validProperties = 
	{
			"SirenControlGroup - TS Group which has the Siren Control Group timeseries.",
			"TZName - How to denote the timezone in the message"
	};

	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	private String tzname = null;
	private String tsgroup = null;

	@Override
	public void assertAlarm(DataDescriptor parm, String detail, Date time)
			throws AlarmActionException 
	{

		// A null parm is accepted and shown as 'diagnostics'; this text is only logged, never
		// written to the database.
		String messageText = (new StringBuilder())
		.append("Alarm asserted on ")
		.append(parm == null ? "diagnostics" : parm.getDescriptiveName())
		.append( ". The value at ")
		.append(sdf.format(time))
		.append(tzname!=null ? " " + tzname : " ")
		.append(" caused the following alarm to be asserted:\r\n")
		.append(detail) .toString();


		Logger.instance().info(messageText);
		
		// The default group name is stored in tsgroup, so later assertions skip this branch.
		if (tsgroup == null)
		{
			tsgroup = "Siren Command";
			Logger.instance().info("No Timseries Group defined. Defaulting to - '"+tsgroup+"'");
		}
		
		triggerSirens();


	}

	@Override
	public void dismissAlarm(DataDescriptor parm, Date assertTime, Date dismissedAt)
	throws AlarmActionException
	{
		// Unlike assertAlarm, parm must be non-null; times are formatted by the global logger.
		Logger.instance().info("Alarm asserted on " + Logger.instance().formatTime(assertTime)+ 
				" parameter " + parm.getDisplayName()+ " has been dismissed at "  
				+ Logger.instance().formatTime(dismissedAt));
	}


	@Override
	public String[] listValidProperties()
	{
		return validProperties;
	}

	@Override
	public void prepareForExec() throws AlarmActionException 
	{
		tzname = action.getProperty("TZName");

		tsgroup = action.getProperty("SirenControlGroup");

	}


	private void triggerSirens()
	{
		try
		{

			// Nothing is thrown here, so the caller sees the alarm as handled even though no
			// command is written.
			if(tsdb == null)
			{
				Logger.instance().failure("Can not access database. No commands are issued to trigger sirens.");
				return;
			}

			// Load TimeSeries Group from DB and take its first time series
			DataDescriptor outTs = (DataDescriptor) tsdb.getTsGroupByName(tsgroup).getExpandedList().get(0);
			
			// Create Empty Time Series Object
			CTimeSeries ww = new CTimeSeries(outTs.getDataId(), "", "");
			
			// Fill it with values from DB
			tsdb.fillTimeSeries(ww, null, null);
	
			// The sample holds the ALARM command value and is stamped with the current clock time,
			// not the alarm time passed to assertAlarm.
			TimedVariable tv = new TimedVariable(SirenCommands.ALARM.getcmdValue());
			tv.setFlags(4);
			tv.setTime(new Date());
			ww.addSample(tv);
			
						
			//Write to DB
			tsdb.saveTimeSeries(ww);
			
		}	
		catch(Exception e)
		{
			// Every exception from the group lookup, fill or save ends up here and is only logged,
			// so assertAlarm does not fail because of the write; an empty group, for instance,
			// fails at get(0).
			String errorMessage = " Can not write Time Series to the Database " + e.getMessage();
			Logger.instance().failure(errorMessage);
		}

	}

	public String getTzname() {
		return tzname;
	}

	public void setTzname(String tzname) {
		this.tzname = tzname;
	}

	public String getTsgroup() {
		return tsgroup;
	}

	public void setTsgroup(String tsgroup) {
		this.tsgroup = tsgroup;
	}

	@Override
	public String getHelpText() {
		return "Each siren alarm event triggers command to ring Sirens in the Punakha-Wangdue Valley(Bhutan).";
	}


}
