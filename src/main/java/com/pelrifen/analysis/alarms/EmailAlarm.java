/*
 * Turns alarm assertions and dismissals into plain-text email sent over SMTP through JavaMail.
 * prepareForExec must run first. It reads the action's properties, builds the mail Session and
 * parses the sender, TO and CC addresses into fields that every later send reuses. assertAlarm and
 * dismissAlarm compose a subject and body, send builds a MimeMessage from the stored addresses,
 * and transmit delivers it. When the server rejects some recipients, send retries once.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import ilex.util.Logger;
import ilex.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
Sends the alarm message via email.
*/
public class EmailAlarm extends AlarmActionExec
{
	private String tz;
	/**
	 * Holds host, port, user and sender for the Session; the password is kept out of it and passed
	 * to connect in transmit instead.
	 */
	private Properties mailProps = new Properties();
	private String host = "localhost";
	private String user = null, password = null, to = null,
			cc = null;
	private Session session = null;
	InternetAddress toAddrs[] = null;
	InternetAddress ccAddrs[] = null;
	
	
	InternetAddress fromAddr = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	private String tzname = null;
	
	private String[] validProperties = 
	{
		"mail.smtp.host - default = localhost",
		"mail.smtp.port - default = 25",
		"mail.smtp.user - required",
		"password - default=none non-authenticated connections",
		"from - Email address for return",
		"to - semicolon-separated list of email addresses",
		"cc - optional semicolon-separated list of email addresses",
		"TZ - Timezone for formatting date/time in the message",
		"TZName - How to denote the timezone in the message",
		"timefmt - A SimpleDateParser string for formatting time",
		"debug - default=false"
	};

	@Override
	public String[] listValidProperties()
	{
		return validProperties;
	}

	@Override
	public void prepareForExec() throws AlarmActionException
	{
		host = action.getProperty("mail.smtp.host");
		if (host != null)
			mailProps.setProperty("mail.smtp.host", host);
		
		String port = action.getProperty("mail.smtp.port");
		if (port != null)
			mailProps.setProperty("mail.smtp.port", port);

		user = action.getProperty("mail.smtp.user");
		if (user != null)
			mailProps.setProperty("mail.smtp.user", user);
		
		password = action.getProperty("password");
		
		// The 'mail.smtp.from' key takes precedence; the shorter 'from' key is read only when it
		// is absent.
		String from = action.getProperty("mail.smtp.from");
		if (from == null)
			from = action.getProperty("from");
		if (from != null)
			mailProps.setProperty("mail.smtp.from", from);

		
		to = action.getProperty("to");
		if (to == null)
			throw new AlarmActionException(
				"Missing required 'to' property for email action!");
		
		cc = action.getProperty("cc");

		String s = action.getProperty("debug");
		boolean debug = s != null ? TextUtil.str2boolean(s) : false;

		// The custom format replaces sdf before TZ is applied below; in the reverse order the new
		// SimpleDateFormat would lose the zone.
		s = action.getProperty("timefmt");
		if (s != null)
			sdf = new SimpleDateFormat(s);

		s = action.getProperty("TZ");
		if (s != null)
		{
			sdf.setTimeZone(TimeZone.getTimeZone(s));
			tz = s;
		}
		
		tzname = action.getProperty("TZName");
		
		try
		{
			// A session of its own, so each action keeps its own host, port and sender.
			session = Session.getInstance(mailProps, null);
			session.setDebug(debug);
			// Splits on both ';' and ' ', so 'A; B' yields two addresses, while a value made only
			// of separators yields zero tokens and is rejected just below.
			StringTokenizer st = new StringTokenizer(to, "; ");
			int ntoks = st.countTokens();
			if (ntoks == 0)
				throw new AlarmActionException(
					"Empty required 'to' property for email action!");
			toAddrs = new InternetAddress[ntoks];
			ntoks = 0;
			while(st.hasMoreTokens()) // addresses separated by semicolons and/or spaces
				toAddrs[ntoks++] = new InternetAddress(st.nextToken());
			// The sender is checked only after the TO list parses, so a malformed TO address is
			// reported before a missing sender.
			if (from == null)
				throw new AlarmActionException("Missing required 'from' property for email action!");
			fromAddr = new InternetAddress(from);
			
			//populate ccAddrs
			if(cc != null)
			{
				StringTokenizer ccTokenizer = new StringTokenizer(cc, "; ");
				int ncc = ccTokenizer.countTokens();
				// A cc value made only of separators leaves ccAddrs null, and send then sets no CC
				// recipients.
				if(ncc>0)
				{
					ntoks = 0;
					ccAddrs = new InternetAddress[ncc];
					while(ccTokenizer.hasMoreTokens())
					{
						String tokenNext = ccTokenizer.nextToken();
						ccAddrs[ntoks++] = new InternetAddress(tokenNext);
						Logger.instance().info("Added cc '" + tokenNext + "'");
					}
				}
			}
		}
		catch(MessagingException ex)
		{
			// Address parse errors are MessagingExceptions too, so a malformed TO, CC or sender
			// address is reported here with its parser message.
			throw new AlarmActionException(
				"Cannot initialize email action: " + ex.getMessage());
		}
	}

	@Override
	public void assertAlarm(DataDescriptor parm, String detail, Date time)
		throws AlarmActionException
	{
		// A null parameter marks a diagnostic notice whose detail carries both subject and body,
		// split by sendDiagNotification.
		if (parm==null)
		{
			sendDiagNotification(detail, time);
		}
		else
		{
			send("Alarm asserted on " + parm.getDescriptiveName(),
				"The value at " + sdf.format(time) 
				+ (tzname!=null ? " " + tzname : " ") + " caused the following alarm to be asserted:\r\n"
				+ detail);
		}
	}
	
	/**
	 * Splits detail at the first ':::'. 'Disk low:::Free space 2%' gives subject 'Disk low
	 * (<time>,<TZ>)' and body 'Free space 2%'. The marker is required: without it indexOf returns
	 * -1 and substring(0, -1) throws. The subject uses the raw TZ property, not TZName.
	 */
	public void sendDiagNotification(String detailsToSend, Date time) throws AlarmActionException
	{
		String subjectToSend = detailsToSend.substring(0,detailsToSend.indexOf(":::"));
		String bodyToSend = detailsToSend.substring(detailsToSend.indexOf(":::")+3);
		send(subjectToSend + " ("+sdf.format(time)+(tz != null ? ","+tz : "") +")", 
				bodyToSend);
	}
	
	@Override
	public void dismissAlarm(DataDescriptor parm, Date assertedTime, Date dismissingTime)
		throws AlarmActionException
	{
		// Unlike assertAlarm, parm must be non-null. Both times go through the same sdf and zone
		// label.
		String subject = "Alarm dismissed on " + parm.getDescriptiveName();
		String text = "At " + sdf.format(dismissingTime) 
			+ (tzname!=null ? " " + tzname : " ") + " the alarm on " + parm.getDescriptiveName()
			+ " was dismissed:\r\n";

		text = text + "The alarm was previously asserted at " 
			+ sdf.format(assertedTime) 
			+ (tzname!=null ? " " + tzname : " ") + "\r\n";
		send(subject, text);
	}
	
	private void send(String subject, String body)
		throws AlarmActionException
	{
		// Relies on session, fromAddr and toAddrs set by prepareForExec.
		MimeMessage msg = new MimeMessage(session);
		Logger.instance().info("Sending email with subject '" + subject+ "'");
		try
		{
			msg.setFrom(fromAddr);
			msg.setRecipients(Message.RecipientType.TO, toAddrs);
			for(int i=0; i<toAddrs.length; i++)
			{
				Logger.instance().info("Sending email to to '" + toAddrs[i].toString() + "'");
			}

			if(ccAddrs != null)
			{
				for(int i=0; i<ccAddrs.length; i++)
				{
					Logger.instance().info("Sending email cc to '" + ccAddrs[i].toString() + "'");
				}
				msg.setRecipients(Message.RecipientType.CC, ccAddrs);
			}
			
			msg.setSubject(subject);
			msg.setContent(body,"text/plain");
			transmit(msg);
		}
		catch(SendFailedException sfex)
		{
			// Partial failure: resend only to addresses the server accepted but did not deliver
			// to. The TO list is replaced and CC is cleared.
			try
			{
				msg.setRecipients(Message.RecipientType.TO, sfex.getValidUnsentAddresses());
				msg.setRecipients(Message.RecipientType.CC, (InternetAddress[])null);
				Logger.instance().failure("Invalid Addresses : " + Arrays.toString(sfex.getInvalidAddresses()));
				Logger.instance().failure("Resending message to valid Addresses : " + Arrays.toString(sfex.getValidUnsentAddresses()));
				transmit(msg);
			}
			catch (MessagingException ex)
			{
				// A failed retry is reported with the message of the first SendFailedException,
				// not the retry's own error.
				throw new AlarmActionException(
					"Cannot send email action: " + sfex.getMessage());
			}
		}
		catch(MessagingException ex)
		{
			// SendFailedException is a subclass of MessagingException, so it must be caught by the
			// earlier clause to reach the retry path.
			throw new AlarmActionException(
				"Cannot send email action: " + ex.getMessage());
		}
	}

	private void transmit(MimeMessage msg)
		throws MessagingException
	{
		// Authenticated delivery needs both user and password; otherwise Transport.send uses the
		// session properties alone. Each message opens its own connection, closed in finally even
		// when sending fails.
		if (password != null && user != null)
		{
			Transport tr = session.getTransport("smtp");
			tr.connect(host, user, password);
			try
			{
				// sendMessage, unlike Transport.send, does not update the message headers itself,
				// so saveChanges must come first.
				msg.saveChanges();      // don't forget this!
				tr.sendMessage(msg, msg.getAllRecipients());
			}
			finally
			{
				tr.close();
			}
		}
		else
		{
			Transport.send(msg);
		}
	}

	@Override
	public String getHelpText()
	{
		return "Each alarm event is sent to the specified email address.";
	}
	
}
