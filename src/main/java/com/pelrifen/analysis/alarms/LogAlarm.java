/*
 * Appends alarm events to a size-limited log file through a FileLogger opened by prepareForExec.
 * If the file cannot be opened, the logger stays null and prepareForExec throws. assertAlarm and
 * dismissAlarm then return without writing.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import ilex.util.EnvExpander;
import ilex.util.FileLogger;
import ilex.util.Logger;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.TimeZone;

public class LogAlarm extends AlarmActionExec
{
	private String[] validProperties = 
	{
		"filename - Name of log file (default = $DCSTOOL_HOME/alarm.log)",
		"maxsize - Maximum size of log file in bytes (default = 10,000,000)",
		"tz - Time Zone for log messages (default = UTC)"
	};
	
	private FileLogger logger = null;

	@Override
	public String[] listValidProperties()
	{
		return validProperties;
	}

	@Override
	public void prepareForExec() throws AlarmActionException
	{
		String fn = action.getProperty("filename");
		// Environment references such as $DCSTOOL_HOME are expanded by EnvExpander when the logger
		// is created below.
		if (fn == null)
			fn = "$DCSTOOL_HOME/alarm.log";
		
		int maxsize = 10000000;
		String s = action.getProperty("maxsize");
		if (s != null)
		{
			// A non-numeric value keeps the 10,000,000-byte default and only logs a warning.
			try { maxsize = Integer.parseInt(s); }
			catch(NumberFormatException ex)
			{
				Logger.instance().warning("Bad 'maxsize' property in alarm "
					+ action.getActionName() + " - will default to " + maxsize);
			}
		}
		
		try
		{
			logger = new FileLogger("alarm", EnvExpander.expand(fn), maxsize);
		}
		catch (FileNotFoundException ex)
		{
			s = "Cannot open alarm log file '" + fn + "': " + ex
				+ " -- alarm logging disabled.";
			Logger.instance().failure(s);
			logger = null;
			throw new AlarmActionException(s);
		}
		
		// Without a tz property the FileLogger keeps its own zone; the zone set here is the one
		// formatTime uses in dismissAlarm.
		s = action.getProperty("tz");
		if (s != null)
		{
			TimeZone timeZone = TimeZone.getTimeZone(s);
			if (timeZone == null)
			{
				Logger.instance().warning("Unknown tz '" + s + "' in alarm "
					+ action.getActionName() + " - will default to UTC.");
				timeZone = TimeZone.getTimeZone("UTC");
			}
			logger.setTimeZone(timeZone);
		}
	}

	@Override
	public void assertAlarm(DataDescriptor parm, String detail, Date timeOfEvent)
	{
		if (logger == null)
			return;

		// Only the detail text is written, at warning level; the parameter and event time are not
		// added.
		logger.warning(detail);
	}

	@Override
	public void dismissAlarm(DataDescriptor parm, Date assertionTime, Date dismissTime)
	{
		if (logger == null)
			return;

		// parm must be non-null here.
		logger.info("Alarm asserted on " + logger.formatTime(assertionTime)
			+ " parameter " 
			+ parm.getDisplayName()
			+ " has been dismissed at " + logger.formatTime(dismissTime));
	}

	@Override
	public String getHelpText()
	{
		return "Each alarm event is appended to the log file.\n"
			+ "When the log file reaches its maximum size, it \n"
			+ "is renamed with a '.old' extension, and a new file is opened.\n";
	}
}
