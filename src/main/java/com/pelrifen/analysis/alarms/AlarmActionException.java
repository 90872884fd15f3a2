package com.pelrifen.analysis.alarms;

/**
 * Thrown by an alarm action executor that cannot be prepared or cannot deliver its alarm.
 */
public class AlarmActionException extends Exception
{
	public AlarmActionException(String msg)
	{
		super(msg);
	}
}
