package com.belvarel.clients.bhutan.test;

import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;
import com.pelrifen.lrgs.dcpcom.IridiumMtMessage;

import decodes.db.Database;
import decodes.db.NetworkList;
import decodes.db.NetworkListEntry;
import decodes.db.Platform;
import decodes.db.Site;
import decodes.db.TransportMedium;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbIoException;
import decodes.util.CmdLineArgs;

import ilex.cmdline.BooleanToken;
import ilex.cmdline.StringToken;
import ilex.util.EnvExpander;
import ilex.util.FileCounter;
import ilex.var.TimedVariable;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Iterator;

/**
This is a test utility to generate water level messages.
*/
public class SendWaterLevel
	extends TempestTsdbAppTemplate
{
	/**
	 * The first three flags are checked in this order in makeWLMessage: alert, then alarm, then
	 * ROC. The first one set wins, and the others are ignored.
	 */
	private BooleanToken alertArg = new BooleanToken("E", 
		"Send msg in the alert WL range", "", 16, false);
	private BooleanToken alarmArg = new BooleanToken("A", 
		"Send msg in the alarm WL range", "", 16, false);
	private BooleanToken rocArg = new BooleanToken("R", 
		"Send msg in the ROC WL range", "", 16, false);
	private StringToken siteArg = new StringToken("S", 
		"Specify local site name", "", 16, null);
	private BooleanToken intervalArg = new BooleanToken("O", 
		"Mark a non-AWS alert msg as an interval (O) msg", "", 16, false);

	public SendWaterLevel()
	{
		super("test.log");
	}

	@Override
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
		cmdLineArgs.addToken(alertArg);
		cmdLineArgs.addToken(alarmArg);
		cmdLineArgs.addToken(rocArg);
		cmdLineArgs.addToken(siteArg);
		cmdLineArgs.addToken(intervalArg);
	}
	
	@Override
	protected void runApp()
		throws Exception
	{
		// Initialize the database.
		Database db = Database.getDb();
		// The network lists must be read before find() can return them.
		db.networkListList.read();

		NetworkList nl = db.networkListList.find("AWS");
		
		String site = siteArg.getValue();
		// A named site sends one message for that site only. Without a name, every platform on the
		// "AWS" and "AWLS" lists is used.
		if (site != null && site.length() > 0)
		{
			int sid = getTsdb().lookupSiteID(site);
			// A result of -1 means the site name is unknown. The program then exits with status 0.
			if (sid == -1)
			{
				System.out.println("No such site '" + site + "'");
				System.exit(0);
			}
			Site s = getTsdb().getSiteById(sid);
			Platform plat = db.platformList.findPlatform(s, null);
			if (plat == null)
			{
				System.out.println("No platform for site '" + site + "'");
				System.exit(0);
			}
			plat.read();
			// The AWS layout is chosen only when the platform config name is exactly "AWS".
			doMsg(plat, plat.getConfigName().equals("AWS"));
		}
		else
		{
			if (nl != null)
				for(Iterator nlei = nl.iterator(); nlei.hasNext(); )
				{
					NetworkListEntry nle = (NetworkListEntry)nlei.next();
					String tid = nle.transportId;
					
					Platform plat = db.platformList.getPlatform("iridium", tid);
					if (plat != null)
						doMsg(plat, true);
				}
			NetworkList nl2 = db.networkListList.find("AWLS");
			if (nl2 != null)
				for(Iterator nlei = nl2.iterator(); nlei.hasNext(); )
				{
					NetworkListEntry nle = (NetworkListEntry)nlei.next();
					String tid = nle.transportId;
					
					Platform plat = db.platformList.getPlatform("iridium", tid);
					if (plat != null)
						doMsg(plat, false);
				}
		}
	}
	
	private void doMsg(Platform plat, boolean isAws)
		throws DbIoException
	{
		TransportMedium tm = plat.getTransportMedium("iridium");
		// Only platforms whose Iridium medium ID starts with "0" get a message. All others return
		// silently.
		if (!tm.getMediumId().startsWith("0"))
			return;
		
		System.out.println(plat.getSiteName() + " ===================");
		
		// A result of -1 means the site has no "WaterLevel" time series.
		int sdi = getTsdb().lookupDataId(plat.getSite().getId(), "WaterLevel");
		if (sdi == -1)
		{
			System.out.println("Time series for 'WaterLevel' -- skipped.");
			return;
		}
		
		Limits limits = getTsdb().readLimits(sdi);
		if (limits == null)
		{
			System.out.println("No Limits on WaterLevel time-series -- skipped.");
			return;
		}
System.out.println("Found 'WaterLevel' Time Series & Limits.");

		CTimeSeries cts = new CTimeSeries(sdi, "", "");
		
		double upperBound = getUpper(limits);
		double lowerBound = getLower(limits);
		
		// The previous value defaults to the midpoint of the bounds. For example, lower 0.0 and
		// upper 10.0 give 5.0.
		double lastWL = (upperBound + lowerBound) / 2.0;
		try
		{
			TimedVariable tv = getTsdb().getPreviousValue(cts, new Date());
			if (tv != null)
			{
				lastWL = tv.getDoubleValue();
				// The bounds are strict, so a value equal to either bound is also reset to the
				// midpoint.
				if (!(lowerBound < lastWL && lastWL < upperBound))
					lastWL = (upperBound + lowerBound) / 2.0;
			}
		}
		catch (Exception ex)
		{
			// Any failure reading the previous value is reported, and this platform
			// gets no message.
			System.out.println("Bad Time Series: " + ex + " -- skipped.");
			return;
		}
				
		byte msgbytes[] = makeWLMessage(plat, lastWL, upperBound, lowerBound,
			isAws, limits);
		sendMsg(msgbytes);
	}

	private double getUpper(Limits limits)
	{
		// Double.MAX_VALUE means there is no red high limit. The yellow high value is used
		// instead, and it may itself be MAX_VALUE.
		double upper = limits.getRedHighValue();
		if (upper == Double.MAX_VALUE)
		{
			upper = limits.getYellowHighValue();
		}
		return upper;
	}

	private double getLower(Limits limits)
	{
		// Double.NEGATIVE_INFINITY means there is no red low limit. The lower bound then becomes
		// 0.0.
		double lower = limits.getRedLowValue();
		if (lower == Double.NEGATIVE_INFINITY)
		{
			lower = 0.0;
		}
		return lower;
	}

	/**
	 * Make the message data record.
	 * @param plat
	 * @param lastWl
	 * @param upperBound
	 * @param lowerBound
	 * @param isAws
	 * @param limits
	 * @return the message bytes
	 */
	private byte [] makeWLMessage(Platform plat, double lastWl, 
		double upperBound, double lowerBound,
		boolean isAws, Limits limits)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		bos.write(1); // Message type is 1 for GOESRetro
		bos.write(0); // Message length MSB, set below
		bos.write(0); // Message length LSB, set below
		
		bos.write(1); // ETS Message Type = 1 - MOMSN/MTMSN Request
		// In the message string (below) is the following:
		// OFFSET  <- MOMSN ->     <- MTMSN ->     <- TIME SENT ->
		// 01234 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5
		//000001GBKALOQAWDNYXNHUB0A7T7102713289523890000010000000000
		
		bos.write(0); // ETS Message Length MSB
		// This value is fixed at 28. It is not computed from the bytes written after it.
		bos.write(28); // ETS Message Length LSB
		bos.write(0); // 4-byte CDR reference, as the 28-byte header holds
		bos.write(0); // 1 - Deferred Status. 0 - now
		bos.write(0); // Trigger Flag MSB
		bos.write(1); //    = 1 - Text, 0=hex in the real interface msg
		
		// The IMEI must have at least 15 characters, or charAt throws. Only the first 15 are sent.
		String imei = plat.getTransportMedium("iridium").getMediumId();
		for(int i=0; i<15; i++)
			bos.write(imei.charAt(i));

		int counter = 0;
		try
		{
			FileCounter fc = new FileCounter(
				EnvExpander.expand("$DCSTOOL_HOME/tmp/" + imei + ".count"));
			// Each IMEI has its own counter file. If it cannot be read, the counter stays 0.
			counter = fc.getNextValue();
		}
		catch (Exception ex)
		{
			// Just use counter initialized above.
		}
System.out.println("Sending MOMSM=" + counter);
		
		bos.write(0); // MOMSN Sequence Number MSB
		// Only the low 16 bits of the counter are sent. MOMSN gets a zero MSB plus 2 bytes, and
		// MTMSN gets 2 bytes.
		int n = counter;
		bos.write((n >> 8) & 0xff);
		bos.write(n & 0xff);
		
		// Repeat for MTMSN
		bos.write((n >> 8) & 0xff);
		bos.write(n & 0xff);
		
		// Epoch seconds are cast to int and written big-endian in 4 bytes.
		n = (int)(System.currentTimeMillis() / 1000L);
		// Execute time: initialize to current time in seconds
		bos.write((n >> 24) & 0xff); // MSB
		bos.write((n >> 16) & 0xff); // 
		bos.write((n >> 8) & 0xff);  // 
		bos.write(n & 0xff);		// LSB
		
		StringBuilder payload = new StringBuilder();
		
		if (alertArg.getValue())
		{
			payload.append("B2");
			double limit = limits.getYellowHighValue();
			// Non-AWS payloads carry an extra flag after the type: 'O' with -O, otherwise 'E'. AWS
			// payloads carry no flag.
			if (!isAws)
			{
				if (intervalArg.getValue())
					payload.append('O');
				else
					payload.append('E');
			}
			
			// Limit Alert (limit, timestamp, value, timstamp, batt-volt)
			payload.append(encodePB(limit + 0.1, 2));
			payload.append(encodePB(lastWl, 2));
			payload.append(encodePB(limit + 0.11, 2));
			payload.append(encodePB(lastWl + 0.01, 2));
			payload.append(encodePB(12.0, 2));
		}
		else if (alarmArg.getValue())
		{
			payload.append("B2");
			double limit;
			// The alarm value is placed 0.1 outside the red high limit, or else the red low limit.
			// With neither limit set, it falls back to the last level.
			if (limits.getRedHighValue() != Double.MAX_VALUE)
				limit = limits.getRedHighValue() + 0.1;
			else if (limits.getRedLowValue() != Double.NEGATIVE_INFINITY)
				limit = limits.getRedLowValue() - 0.1;
			else
			{
				limit = lastWl;
			}
			
			if (!isAws)
			{
				if (intervalArg.getValue())
					payload.append('O');
				else
					payload.append('E');
			}
			
			// Limit Alarm (limit, timestamp, value, timstamp, batt-volt)
			
			payload.append(encodePB(limit, 2));
			payload.append(encodePB(lastWl, 2));
			payload.append(encodePB(limit + 0.01, 2));
			payload.append(encodePB(lastWl + 0.01, 2));
			payload.append(encodePB(12.0, 2));
		}
		else if (rocArg.getValue())
		{
			payload.append("B2");
			double limit;
			
			if (intervalArg.getValue())
			{
				// With -O, the rate limit is scaled by 3 before the 0.1 margin is added. For
				// example, last 5.0 and rate 0.2 give 5.7.
				if (limits.getHighRateOfChange() != Double.MAX_VALUE)
					limit = lastWl + limits.getHighRateOfChange() * 3. + 0.1;
				else if (limits.getLowRateOfChange() != Double.NEGATIVE_INFINITY)
					limit = lastWl + limits.getLowRateOfChange() * 3. - 0.1;
				else
				{
					limit = lastWl;
				}
				if (!isAws)
					payload.append('O');
			}
			else
			{
				if (limits.getHighRateOfChange() != Double.MAX_VALUE)
					limit = lastWl + limits.getHighRateOfChange() + 0.1;
				else if (limits.getLowRateOfChange() != Double.NEGATIVE_INFINITY)
					limit = lastWl + limits.getLowRateOfChange() - 0.1;
				else
				{
					limit = lastWl;
				}
				if (!isAws)
					payload.append('E');
			}
			
			// Rate of Change Alert (limit, timestamp, value, timstamp, batt-volt)
			payload.append(encodePB(limit, 2));
			payload.append(encodePB(lastWl, 2));
			payload.append(encodePB(limit + 0.01, 2));
			payload.append(encodePB(lastWl + 0.01, 2));
			payload.append(encodePB(12.0, 2));
		}
		else if (intervalArg.getValue())
		{
			payload.append("B1");
			double wlr[] = new double[4];
			for(int i=0; i<4; i++)
			{
				wlr[i] = i == 0 ? lastWl : wlr[i-1];
				// Each step is random in [-0.1, 0.1). A step that would leave the bounds is
				// reversed.
				double step = Math.random()/5.0 - 0.1;
				if (wlr[i] + step < lowerBound || wlr[i] + step > upperBound)
					step = -step;
				wlr[i] += step;
			}
			if (!isAws)
				payload.append('O');
			
			// Readings are emitted newest-first, followed by the same readings offset by 0.01.
			for(int i=3; i>=0; i--)
				payload.append(encodePB(wlr[i], 2));
			for(int i=3; i>=0; i--)
				payload.append(encodePB(wlr[i]+0.01, 2));
			
			payload.append(encodePB(12.92, 2));
		}
		else
		{
			payload.append("B1");
			double wlr[] = new double[12];
			for(int i=0; i<12; i++)
			{
				wlr[i] = i == 0 ? lastWl : wlr[i-1];
				double step = Math.random()/5.0 - 0.1;
				if (wlr[i] + step < lowerBound || wlr[i] + step > upperBound)
					step = -step;
				wlr[i] += step;
			}
			if (!isAws)
				payload.append('E');
			
			if (isAws)
			{
				// AWS messages use only the first 4 of the 12 generated readings.
				for(int i=3; i >= 0; i--)
					payload.append(encodePB(wlr[i], 2));
			}
			else
			{
				for(int i=11; i >= 0; i--)
				payload.append(encodePB(wlr[i], 2));
			}
				
			if (isAws)
			{
				for(int i=3; i >= 0; i--)
					payload.append(encodePB(wlr[i]+0.01, 2));
			}
			else
			{
				for(int i=11; i >= 0; i--)
				payload.append(encodePB(wlr[i] + 0.01, 2));
			}
			payload.append(encodePB(12.92, 2));
			
			// For AWS, make more entries for humidity, rainfall etc.
			if (isAws)
			{
				payload.append(encodePB(10.0, 2)); // temperature
				payload.append(encodePB(50.0, 2)); // humidity
				payload.append(encodePB(5.0, 2)); // rainfall
				payload.append(encodePB(800.0, 2)); // battery voltage
				payload.append(encodePB(100.0, 2)); // solar voltage
				payload.append(encodePB(180.0, 2)); // wind direction
				payload.append(encodePB(20.0, 2)); // wind speed
			}
		}
		
		// The CRC trailer covers the whole payload built so far. It must be appended after the
		// last field.
		payload.append(IridiumMtMessage.makeCrcTrailer(payload.toString()));
		System.out.println("Sending Msg payload '" + payload + "'");
		
		bos.write(2);		// datarecord[] type=2
		int reclen = payload.length();
		bos.write((reclen >> 8) & 0xff);	// length (2-bytes)
		bos.write(reclen & 0xff);
		
		// Each char is written as a single byte, so only the low 8 bits of each char are kept.
		for(int i=0; i<payload.length(); i++)
			bos.write(payload.charAt(i));
		
		byte msgdata[] = bos.toByteArray();
		// The outer length excludes the 3-byte header. It can only be patched in once the full
		// size is known.
		msgdata[1] = (byte)(((msgdata.length-3) >> 8) & 0xff);
		msgdata[2] = (byte)((msgdata.length-3) & 0xff);
		return msgdata;
	}

	/**
	 * This converts the supplied double into a printable 3 character string
	 * representing the values followed by any number of decimal places.
	 * 
	 * @param d
	 *            The number to convert.
	 * @param decPlaces
	 *            The number of decimal places to include.
	 * @return The 3-character representation.
	 */
	private String encodePB(double d, int decPlaces)
	{
		for (int i = 0; i < decPlaces; i++)
		{
			d *= 10.0;
		}
		
		// Scales by 10^decPlaces and then rounds to the nearest integer. Only the low 18 bits
		// survive, in three 6-bit groups offset by 64. For example, 5.25 with 2 places gives
		// 525 = 8*64+13, which encodes as "@HM".
		int value = (int)Math.round(d);
		StringBuilder buf = new StringBuilder();
		int part1 = ((value >> 12) & 0x3F) + 64;
		int part2 = ((value >> 6) & 0x3F) + 64;
		int part3 = ((value ) & 0x3F) + 64;
		
		// A group value of 63 would give DEL (127), so '?' is sent instead.
		if (part1 == 127)
			part1 = '?';
		if (part2 == 127)
			part2 = '?';
		if (part3 == 127)
			part3 = '?';
		
		buf.append((char)part1);
		buf.append((char)part2);
		buf.append((char)part3);
		String ret = buf.toString();
System.out.println("Encoded integer " + value + " as " + ret);
		return ret;
	}
	
	private void sendMsg(byte []msgdata)
	{
		Socket sock = null;
		OutputStream os = null;

		try
		{
			// A new connection to local port 10800 is opened for every message. Send errors are
			// printed and not rethrown.
			sock = new Socket("localhost", 10800);

			os = sock.getOutputStream();
			for (byte b : msgdata)
				os.write(b);

			os.flush();
		}

		catch (Exception ex)
		{
			System.err.println("Error trying to send msg: " + ex);
			ex.printStackTrace();
		}

		finally
		{
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (Exception ex)
				{
				}
			}
			if (sock != null)
			{
				try
				{
					sock.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
	}
	
		
	public static void main(String args[])
		throws Exception
	{
		SendWaterLevel sender = new SendWaterLevel();
		sender.execute(args);
	}
}
