/*
 * Sends alarms as SMS by delegating to an existing email action whose recipient is rewritten to an
 * address built from a phone number and the provider's enum entry. prepareForExec validates the
 * properties, builds that address and prepares the delegate EmailAlarm. assertAlarm and
 * dismissAlarm just forward to it, so they need a successful prepareForExec first.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.db.DbEnum;
import decodes.db.EnumValue;

import ilex.util.Logger;

import java.util.Date;

public class SmsAlarm extends AlarmActionExec {

	private AlarmActionExec exec;
	private String number = null;
	private String tzname = null;
	private String tz = null;
	private String provider = null;
	private String[] validProperties = {
			"Mobile/Pager-Number - Mobile/Pager number to receive sms ",
			"Provider - Mobile/pager provider, a value of the Mobile/PagerProvider enum",
			"TZ - Timezone for formatting date/time in the message",
			"TZName - How to denote the timezone in the message",
			"EmailAction - Email Alarm action class"
	};

	DbEnum dbEnum = null;

	@Override
	public String[] listValidProperties()
	{
		return validProperties;
	}

	@Override
	public void prepareForExec() throws AlarmActionException {
		//check for phone number/ mobile number  
		number = action.getProperty("Mobile/Pager-Number");

		if(number == null){
			throw new AlarmActionException("Cannot send SMS. No phone number or pager number defined.");
		}

		tz = action.getProperty("TZ");
		tzname = action.getProperty("TZName");
		provider = action.getProperty("Provider");

		if(provider == null){
			throw new AlarmActionException("Cannot send SMS. No phone/pager provider defined.");
		}

		String emailAction = action.getProperty("EmailAction");
		if(emailAction == null){
			throw new AlarmActionException("Cannot send SMS. No email action defined for the SMS alarm");
		}

		// The address is '<number>@<description>', with the domain taken from the description of
		// the provider's value in the Mobile/PagerProvider enumeration: number N and a value
		// described as D give 'N@D'.
		StringBuilder toAddress = new StringBuilder(number).append("@");

		dbEnum = tsdb.readDbEnum("Mobile/PagerProvider");
		EnumValue ev = dbEnum.findEnumValue(provider);
		if(ev == null){
			throw new AlarmActionException("Cannot send SMS. No match found for provider '" + provider +"'");
		}
		toAddress.append(ev.description);
		// initEmailAction logs failures and leaves exec null.
		initEmailAction(emailAction,toAddress.toString());
		if (exec == null)
			throw new AlarmActionException("Cannot send SMS. Email action '" + emailAction + "' cannot be used");
	}

	@Override
	public void assertAlarm(DataDescriptor parm, String detail, Date time)
	throws AlarmActionException 
	{
		exec.assertAlarm(parm,detail,time);
	}

	@Override
	public void dismissAlarm(DataDescriptor parm, Date assertTime, Date dismissedAt)
	throws AlarmActionException
	{
		exec.dismissAlarm(parm,assertTime,dismissedAt);
	}


	private void initEmailAction(String emailAction, String toAddress){
		// This local shadows the inherited action field; it is the email action loaded by name,
		// and its properties are the ones overwritten below.
		AlarmAction action = null;
		try
		{
			DbEnum alarmTypeEnum = tsdb.readDbEnum("AlarmType");
			action = tsdb.getAlarmActionByName(emailAction);
			EnumValue ev = alarmTypeEnum.findEnumValue(action.getActionType());
			if (ev == null)
			{
				throw new AlarmActionException("Cannot initialize action '"
						+ action.getActionName() + "' no ActionType enum "
						+ "value for '" + action.getActionType() + "'");
			}

			exec = (AlarmActionExec)ev.getExecClass().newInstance();
			// Only an EmailAlarm executor is accepted, since 'to', 'TZ' and 'TZName' are the
			// properties it reads.
			if(!(exec instanceof EmailAlarm)){
				throw new AlarmActionException("Cannot send SMS. Not email action executive");
			}
			// These overrides go onto the loaded action before prepareForExec, so the email
			// executor parses the SMS address and this action's time settings; TZ and TZName are
			// left as they were when unset here.
			action.setProperty("to",toAddress);
			if (tz!=null)
				action.setProperty("TZ", tz);
			if(tzname!=null)
				action.setProperty("TZName", tzname);

			exec.setTsdb(tsdb);
			exec.setAction(action);
			exec.prepareForExec();
			action.setExec(exec);
		}
		catch (Exception ex)
		{
			Logger.instance().warning("Cannot construct email action '"
					+ emailAction + "': " + ex);
			// The AlarmActionExceptions thrown above are caught here too, so they become a logged
			// warning rather than propagating to prepareForExec.
			exec = null;
		}
	}

	@Override
	public String getHelpText()
	{
		return "Each alarm event is sent as sms to the specified phone number.";
	}
}
