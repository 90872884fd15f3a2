/*
 * Sends a single test alarm email. It loads recipient, SMTP and sender settings into an
 * AlarmAction, hands that action to an EmailAlarm, prepares it, and then asserts the alarm with an
 * empty DataDescriptor, a subject line and the current time. Any exception is printed instead of
 * thrown.
 */
package com.belvarel.clients.bhutan.test;

import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.EmailAlarm;
import com.pelrifen.analysis.tsdb.DataDescriptor;

import java.util.Date;

public class SendEmail
{
	
	public static void main(String[] args)
	{
		try
		{
			DataDescriptor dd = new DataDescriptor();
			AlarmAction aa = new AlarmAction();
			aa.setProperty("to", "alerts@mail.example;operator@mail.example");   //for semicolon seperated caps sensitive string
			// A -Dmail.smtp.host or -Dmail.smtp.port system property replaces the default value.
			aa.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.mail.example"));
			aa.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
			aa.setProperty("mail.smtp.user", "alerts@mail.example");
			aa.setProperty("mail.smtp.from", "Alerts");
			aa.setProperty("password", "");
			System.out.println(aa.getProps());
			EmailAlarm ema = new EmailAlarm();
			ema.setAction(aa);
			ema.prepareForExec();
			ema.assertAlarm(dd, "THIS IS A SUBLJECT LINE", new Date());
		} catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println(ex.getMessage());
		}
	}
}
