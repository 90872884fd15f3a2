/*
 * For every iridium platform in the AWS and AWLS network lists, reads the limits on its WaterLevel
 * time series and sends them as a binary packet. makeLimitsMsg builds a 37-byte header followed by
 * an ASCII payload with a CRC trailer, and sendMsg writes that packet over TCP to a local port.
 * The -E flag changes only the AWLS-1 payload.
 */
package com.belvarel.clients.bhutan.test;

import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;
import com.pelrifen.lrgs.dcpcom.IridiumMtMessage;

import decodes.db.Database;
import decodes.db.NetworkList;
import decodes.db.NetworkListEntry;
import decodes.db.Platform;
import decodes.util.CmdLineArgs;

import ilex.cmdline.BooleanToken;
import ilex.util.EnvExpander;
import ilex.util.FileCounter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Sends the WaterLevel limits to all iridium platforms in the AWS and AWLS
 * network lists.
 */
public class SendLimits extends TempestTsdbAppTemplate
{

	/**
	 * Off by default. For AWLS-1 it sends the alarm (red) value plus 1.
	 */
	private BooleanToken errorArg = new BooleanToken("E", 
		"Send error msg for AWLS-1", "", 16, false);


	public SendLimits()
	{
		super("test.log");
	}

	@Override
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
		// Registers -E so that errorArg.getValue() in makeLimitsMsg reflects the command line.
		cmdLineArgs.addToken(errorArg);
		
	}

	protected void runApp() throws Exception
	{
		// Loads the network lists so that the find calls below can see them.
		Database.getDb().networkListList.read();
		ArrayList<Platform> platformList = new ArrayList<Platform>();
		// A transport id that has no iridium platform is dropped. A platform found in both lists
		// is added twice and so receives two messages.
		NetworkList netList = Database.getDb().networkListList.find("AWS");
		if (netList != null)
		{
			for(Iterator nit = netList.iterator(); nit.hasNext(); )
			{
				NetworkListEntry nle = (NetworkListEntry)nit.next();
				String transportId = nle.transportId;
				Platform p = Database.getDb().platformList.getPlatform(
					"iridium", transportId);
				if (p != null)
					platformList.add(p);
			}
		}
		netList = Database.getDb().networkListList.find("AWLS");
		if (netList != null)
		{
			for(Iterator nit = netList.iterator(); nit.hasNext(); )
			{
				NetworkListEntry nle = (NetworkListEntry)nit.next();
				String transportId = nle.transportId;
				Platform p = Database.getDb().platformList.getPlatform(
					"iridium", transportId);
				if (p != null)
					platformList.add(p);
			}
		}
		for(Platform p : platformList)
		{
			System.out.println(p.getSiteName() + " ===================");
			// -1 means the site has no WaterLevel series.
			int dataid = getTsdb().lookupDataId(p.getSite().getId(), "WaterLevel");
			if (dataid == -1)
				System.out.println("Time series for 'WaterLevel' -- skipped.");
			else
			{
				Limits limits = getTsdb().readLimits(dataid);
				if (limits != null)
				{
					System.out.println("Found 'WaterLevel' Time Series & Limits.");
					sendMsg(makeLimitsMsg(p, limits));
				}
				else
					System.out.println("No Limits on WaterLevel time-series -- skipped.");
			}
		}
	}
	
	/**
	 * Header bytes are written in the order shown. The length in bytes 1-2 counts everything after
	 * byte 2. For example, a 40-character payload gives 77 bytes in total and a length field of 74
	 * (0x00, 0x4A).
	 */
	private byte[] makeLimitsMsg(Platform platform, Limits limits)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Byte 0 IRIDIUM ID (0x01)
		baos.write(0x01);
		// Byte 1-2 MSG LENGTH
		baos.write(0x00); baos.write(0x00);
		// Byte 3 ISU-Type (1 = Pkt)
		baos.write(0x01);
		// Byte 4 Unused
		baos.write(0x00);
		// Byte 5 Packet Length
		baos.write(28);
		// Byte 6-9
		baos.write(0); baos.write(0); baos.write(0); baos.write(1);
		// byte 10-24 Modem ID
		String modemId = platform.getTransportMedium("iridium").getMediumId();
		// The medium id must have at least 15 characters, or charAt throws. Characters after the
		// 15th are not sent, and each character is written as its low byte.
		for(int i=0; i<15; i++)
			baos.write(modemId.charAt(i));
		// byte 25 unused
		baos.write(0);
		// If the counter file cannot be read, the count stays 0. Only its low 16 bits are sent;
		// for example, 70000 (0x11170) gives 0x11 and then 0x70.
		int counter = 0;
		try
		{
			counter = new FileCounter(EnvExpander.expand("$DCSTOOL_HOME/tmp/"
					+ modemId + ".count")).getNextValue();
		}
		catch(Exception ex) {}
		baos.write((counter >> 8) & 0xff);
		baos.write(counter & 0xff);
		// Byte 28 Unused
		baos.write(0);
		// Byte 29 Msg Type (1 = data)
		baos.write(0x01);
		// Byte 30-33 current time in seconds
		int now = (int)(System.currentTimeMillis() / 1000L);
		baos.write((now >> 24) & 0xff);
		baos.write((now >> 16) & 0xff);
		baos.write((now >> 8) & 0xff);
		baos.write(now & 0xff);
		// Uses the high yellow limit if it is not MAX_VALUE, otherwise the low yellow limit,
		// otherwise 0. The red limit and rate of change below follow the same fallback.
		double ylvalue = limits.getYellowHighValue();
		if (ylvalue == Double.MAX_VALUE)
		{
			ylvalue = limits.getYellowLowValue();
			if (ylvalue == Double.NEGATIVE_INFINITY)
				ylvalue = 0;
		}
		double rlvalue = limits.getRedHighValue();
		if (rlvalue == Double.MAX_VALUE)
		{
			rlvalue = limits.getRedLowValue();
			if (rlvalue == Double.NEGATIVE_INFINITY)
				rlvalue = 0;
		}
		double roc = limits.getHighRateOfChange();
		if (roc == Double.MAX_VALUE)
		{
			roc = limits.getLowRateOfChange();
			if (roc == Double.NEGATIVE_INFINITY)
				roc = 0;
		}
		// Only the magnitude of the rate is sent.
		if (roc < 0.0)
			roc = -1.0 * roc;
		// The doubles use Double.toString; for example, 2.5, 3.0 and 0.1 give
		// "LIMITS=2.5,3.0,0.1".
		String payload = "LIMITS=" + ylvalue + "," + rlvalue + ","
			+ roc;
		payload += IridiumMtMessage.makeCrcTrailer(payload);
		
		// The error flag only applies to AWLS-1.
		if (errorArg.getValue()
			&& platform.getSiteName().equals("AWLS-1"))
		{
			System.out.println("ErrorFlag set - adding 1 to alarm value.");
			// The trailer is computed again so that it matches the changed red value.
			payload = "LIMITS=" + ylvalue + "," + (rlvalue + 1) + "," + roc;
			payload += IridiumMtMessage.makeCrcTrailer(payload);
		}
		System.out.println("Sending Msg payload '" + payload+"'");
		
		// Byte 34 Message Data Type (02=ASCII)
		baos.write(0x02);
		// Byte 35-36 Message Data Length (Most Significant first)
		int payloadLen = payload.length();
		baos.write((payloadLen >> 8) & 0xff);
		baos.write(payloadLen & 0xff);
		for(int i=0; i<payload.length(); i++)
			baos.write(payload.charAt(i));
		byte ret[] = baos.toByteArray();

		// Patched last because the total length is only known once the payload has been written.
		ret[1] = (byte)((ret.length-3) >> 8);
		ret[2] = (byte)((ret.length-3) & 0xff);
		return ret;
	}

	
	/**
	 * Opens one connection per message. Errors are printed but not rethrown, so runApp goes on to
	 * the next platform.
	 */
	private void sendMsg(byte [] bytes)
	{
		Socket s = null;
		OutputStream os = null;
		try
		{
			s = new Socket("localhost", 10800);
			os = s.getOutputStream();
			for(byte b : bytes)
				os.write(b);
			os.flush();
		}
		catch(Exception ex)
		{
			System.err.println("Error trying to send msg: " + ex);
			ex.printStackTrace();
		}
		finally
		{
			if (os != null)
				try { os.close(); } catch(Exception ex) {}
			if (s != null)
				try { s.close(); } catch(Exception ex) {}
		}
	}

	/**
	 * Used when invoked directly from command-line
	 * @param args command line arguments.
	 */
	public static void main(String args[])
		throws Exception
	{
		SendLimits app = new SendLimits();
		app.execute(args);
	}

}
