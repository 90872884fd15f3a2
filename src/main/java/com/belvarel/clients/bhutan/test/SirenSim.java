package com.belvarel.clients.bhutan.test;

import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;
import com.pelrifen.lrgs.dcpcom.IridiumMtMessage;

import decodes.util.CmdLineArgs;

import ilex.util.EnvExpander;
import ilex.util.FileCounter;
import ilex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Set;

/**
 * Simulates siren units: runs a SirenSimServer in a background thread
 * and sends an hourly status message for each siren to the DAS.
 */
public class SirenSim
	extends TempestTsdbAppTemplate
{
	/**
	 * Each key is a 15-character IMEI, and every siren starts out not running. The hourly loop
	 * reads this map.
	 */
	HashMap<String, Boolean> sirenState = new HashMap<String, Boolean>()
	{
		@Override
		public synchronized Boolean put(String key, Boolean value) { return super.put(key, value); }
		@Override
		public synchronized Boolean get(Object key) { return super.get(key); }
	};
	public SirenSim()
	{
		super("test.log");
		sirenState.put("000000000000008", false);
		sirenState.put("000000000000009", false);
		sirenState.put("000000000000010", false);
		sirenState.put("000000000000011", false);
		sirenState.put("000000000000012", false);
		sirenState.put("000000000000013", false);
		sirenState.put("000000000000014", false);
		sirenState.put("000000000000015", false);
		sirenState.put("000000000000016", false);
		sirenState.put("000000000000017", false);
		sirenState.put("000000000000018", false);
		sirenState.put("000000000000019", false);
		sirenState.put("000000000000020", false);
		sirenState.put("000000000000021", false);
		sirenState.put("000000000000022", false);
		sirenState.put("000000000000023", false);
		
	}
	
	@Override
	protected void addCustomArgs(CmdLineArgs arg0)
	{
	}

	@Override
	protected void runApp()
		throws Exception
	{
		// The server listens on its own thread. An IOException ends only that thread, and the
		// hourly loop keeps running.
		final SirenSimServer svr = new SirenSimServer(this);
		new Thread()
		{
			public void run()
			{
				try
				{
					svr.listen();
				}
				catch (IOException e)
				{
					System.out.println("Server exiting on IO Exception");
				}
			}
		}.start();
		
		// Starting at the previous hour number makes the first check, about 5 s in, send at once.
		// After that, messages go out when the epoch hour changes.
		long lastHour = (System.currentTimeMillis() - 3600000L) / 3600000L;
		while(true)
		{
			// An interrupt only cuts the 5-second poll short. It never stops the loop.
			try { Thread.sleep(5000L); } catch(InterruptedException ex) {}
			
			long now = System.currentTimeMillis() / 3600000L;
			if (now != lastHour)
			{
				HashMap<String, Boolean> snapshot;
				synchronized(sirenState) { snapshot = new HashMap<String, Boolean>(sirenState); }
				Set<String> keys = snapshot.keySet();
				for(String imei : keys)
				{
					boolean state = snapshot.get(imei);
					// Both rainfall and temperature are random values in [24, 27).
					this.doMsg(imei, 24.0 + Math.random() * 3.0, 
						24.0 + Math.random() * 3.0, state);
				}
				
				lastHour = now;
			}
		}
	}

	/**
	 * Sends the siren state message after a one-minute delay.
	 * @param imei
	 * @param sirenRunning
	 */
	void doMsg(String imei, boolean sirenRunning)
	{
		StringBuilder payload = new StringBuilder();
		payload.append("SIREN=" + (sirenRunning ? "1" : "0"));
		payload.append(IridiumMtMessage.makeCrcTrailer(payload.toString()));
		
		// Sleep 1 minute
		try
		{
			// The sleep runs on the caller's thread. If it is interrupted, no message is sent.
			Thread.sleep(60000L);
			sendMsg(makeMessage(imei, payload.toString()));
		}
		catch(InterruptedException ex) { ex.printStackTrace(); }
	}

	/**
	 * Hourly message sent by the siren firmware.
	 * @param imei
	 * @param rainfall
	 * @param temperature
	 * @param sirenRunning
	 */
	void doMsg(String imei, double rainfall, double temperature,
		boolean sirenRunning)
	{
		StringBuilder payload = new StringBuilder();
		payload.append("B1");
		// Zero decimal places means values are rounded to whole units. For example, 25.9 is sent
		// as 26.
		payload.append(encodePB(sirenRunning ? 1.0 : 0.0, 0));
		payload.append(encodePB(temperature, 0));
		payload.append(encodePB(rainfall, 0));
		payload.append(IridiumMtMessage.makeCrcTrailer(payload.toString()));
		
		sendMsg(makeMessage(imei, payload.toString()));
	}
	
	/**
	 * Constructs a message ready to send to the interface.
	 * @param imei
	 * @param payload
	 * @return the message bytes
	 */
	private byte [] makeMessage(String imei, String payload)
	{
		System.out.println("Sending to DAS from " + imei + ": " + payload);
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
		// This value is fixed at 28, the same as the water-level sender's header.
		bos.write(28); // ETS Message Length LSB
		bos.write(0); // 4-byte CDR reference, as the 28-byte header holds
		bos.write(0); // 1 - Deferred Status. 0 - now
		bos.write(0); // Trigger Flag MSB
		bos.write(1); //    = 1 - Text, 0=hex in the real interface msg
		
		for(int i=0; i<15; i++)
			bos.write(imei.charAt(i));

		int counter = 0;
		try
		{
			FileCounter fc = new FileCounter(
				EnvExpander.expand("$DECODES_INSTALL_DIR/tmp/" + imei + ".count"));
			counter = fc.getNextValue();
		}
		catch (Exception ex)
		{
			// Just use counter initialized above.
		}
		
		bos.write(0); // MOMSN Sequence Number MSB
		int n = counter;
		bos.write((n >> 8) & 0xff);
		bos.write(n & 0xff);
		
		// Repeat for MTMSN
		bos.write((n >> 8) & 0xff);
		bos.write(n & 0xff);
		
		n = (int)(System.currentTimeMillis() / 1000L);
		// Execute time: initialize to current time in seconds
		bos.write((n >> 24) & 0xff); // MSB
		bos.write((n >> 16) & 0xff); // 
		bos.write((n >> 8) & 0xff);  // 
		bos.write(n & 0xff);		// LSB
		
		bos.write(2);		// datarecord[] type=2
		int reclen = payload.length();
		bos.write((reclen >> 8) & 0xff);	// length (2-bytes)
		bos.write(reclen & 0xff);
		
		for(int i=0; i<payload.length(); i++)
			bos.write(payload.charAt(i));
		
		byte msgdata[] = bos.toByteArray();
		// The outer length excludes the 3-byte header and is patched in after the payload is
		// written.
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
		return buf.toString();
	}
	
	private void sendMsg(byte []msgdata)
	{
		Socket sock = null;
		OutputStream os = null;

		try
		{
			// Messages go to the same local port 10800 as the water-level sender. Errors are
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
	
	/**
	 * Sends raw bytes to port 10801, which is separate from the 10800 used for status messages.
	 * Only IOException is caught, and it is logged as a warning.
	 */
	public static void trySend(byte[] payload, String imei)
	{
		Socket sock = null;
		OutputStream os = null;
		try
		{
			Logger.instance().info("Sending Siren message to local sim for IMEI " + imei
				+ ", data length=" + payload.length);
			sock = new Socket("localhost", 10801);
			os = sock.getOutputStream();
			for(int i = 0; i < payload.length; i++)
				os.write(payload[i]);
			os.flush();
			sock.close();
		}
		catch (IOException ex)
		{
			Logger.instance().warning("Iridium Interface Cannot send data to siren simulator -- is it running?");
		}
		finally
		{
			if (os != null)
			{
				try { os.close(); } catch(Exception ex) { }
			}

			if (sock != null)
			{
				try { sock.close(); } catch(Exception ex) { }
			}
		}
	}

	public static void main(String args[])
		throws Exception
	{
		SirenSim pc = new SirenSim();
		pc.execute(args);
	}

}
