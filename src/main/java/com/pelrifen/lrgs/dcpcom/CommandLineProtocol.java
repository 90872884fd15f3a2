package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.QueuedOperation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

/**
 * Runs the command-line operations of a session on the DCP's command line.
 * Each operation sends one command line ending in CR LF; the DCP answers with
 * lines up to "OK" or a line starting with "ERROR":
 * <pre>
 *   SetClock      TIME yyyy/MM/dd-HH:mm:ss   (platform time zone, else UTC)
 *   SetParameter  SET name value
 *   GetParameter  GET name                   answer: name=value
 *   SendFile      PUT remote length, then the file's bytes
 *   GetFile       GETFILE remote             answer: the file's lines
 *   Reboot        REBOOT
 * </pre>
 * Property 'timeout' gives the seconds to wait for each answer (default 30).
 */
public class CommandLineProtocol implements SessionProtocol
{
	private PlatformSession session;
	private InputStream in;
	private OutputStream out;
	private long timeout = 30000L;

	public CommandLineProtocol()
	{
	}

	public String getName()
	{
		return "CommandLineProtocol";
	}

	public void doSession(PlatformSession session)
		throws ProtocolFailure, DeviceFailure, AuthenticationFailure
	{
		this.session = session;
		PlatformSessionConfig cfg = session.getPlatformSessionConfig();
		in = session.getDevice().getInputStream();
		out = session.getDevice().getOutputStream();
		String s = cfg.getProperty("timeout");
		if (s != null)
		{
			try { timeout = 1000L * Integer.parseInt(s.trim()); }
			catch(NumberFormatException ex)
			{
				session.failure("Invalid 'timeout' property '" + s + "' -- default to 30sec.");
			}
		}
		if (cfg.getQueuedOperations().size() == 0)
		{
			session.warning("No operations to execute in session!");
			return;
		}
		try
		{
			for (QueuedOperation qop : cfg.getQueuedOperations())
				doOperation(cfg, qop);
		}
		catch(IOException ex)
		{
			throw new DeviceFailure(getName() + ": " + ex);
		}
	}

	private void doOperation(PlatformSessionConfig cfg, QueuedOperation qop)
		throws IOException, ProtocolFailure
	{
		QueuedOperationType qType = QueuedOperationType.fromString(qop.getOpType());
		if (qType == null)
		{
			session.warning("Invalid queued operation type '" + qop.getOpType() + "' -- ignored.");
			return;
		}
		ArrayList<String> answer;
		switch (qType) {
		case SetClock:
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
			String tz = cfg.getPlatformRef() == null ? null : cfg.getPlatformRef().getTimeZone();
			sdf.setTimeZone(TimeZone.getTimeZone(tz == null || tz.length() == 0 ? "UTC" : tz));
			command("TIME " + sdf.format(new Date()), null);
			break;
		case SetParameter:
			command("SET " + prop(qop, "Name") + " " + prop(qop, "Value"), null);
			break;
		case GetParameter:
			answer = command("GET " + prop(qop, "Name"), null);
			if (answer != null)
				for (String line : answer)
					session.info(line);
			break;
		case SendFile:
			File f = new File(prop(qop, "FileName"));
			byte[] data = new byte[(int) f.length()];
			FileInputStream fis = new FileInputStream(f);
			try { for(int n = 0; n < data.length; n += fis.read(data, n, data.length - n)); }
			finally { fis.close(); }
			command("PUT " + prop(qop, "RemoteName") + " " + data.length, data);
			break;
		case GetFile:
			answer = command("GETFILE " + prop(qop, "RemoteName"), null);
			if (answer != null)
			{
				FileOutputStream fos = new FileOutputStream(prop(qop, "FileName"));
				try
				{
					for (String line : answer)
						fos.write((line + "\n").getBytes());
				}
				finally { fos.close(); }
			}
			break;
		case Reboot:
			command("REBOOT", null);
			break;
		default:
			session.warning("Queued Operation '" + qType.toString()
				+ "' not supported by the command line -- skipped.");
		}
	}

	/**
	 * Finds an operation property, ignoring case and spaces ("File Name" is
	 * found as "FileName").
	 */
	private String prop(QueuedOperation qop, String name)
		throws ProtocolFailure
	{
		for(Enumeration<?> e = qop.getPropertyNames(); e.hasMoreElements(); )
		{
			String pn = (String)e.nextElement();
			if (pn.replace(" ", "").equalsIgnoreCase(name))
				return qop.getProperty(pn).trim();
		}
		throw new ProtocolFailure("Queued Operation '" + qop.getOpType()
			+ "' has no property '" + name + "'.");
	}

	/**
	 * Sends a command (and data after it, if any) and reads the answer.
	 * @return the lines before "OK", or null if the DCP answered ERROR.
	 */
	private ArrayList<String> command(String cmd, byte[] data)
		throws IOException, ProtocolFailure
	{
		session.debug("Sending '" + cmd + "'");
		out.write((cmd + "\r\n").getBytes());
		if (data != null)
			out.write(data);
		out.flush();
		ArrayList<String> lines = new ArrayList<String>();
		for(;;)
		{
			String line = readLine();
			if (line.equals("OK"))
				return lines;
			if (line.startsWith("ERROR"))
			{
				session.warning("'" + cmd + "' failed: " + line);
				return null;
			}
			lines.add(line);
		}
	}

	private String readLine()
		throws IOException, ProtocolFailure
	{
		long deadline = System.currentTimeMillis() + timeout;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for(;;)
		{
			if (in.available() <= 0)
			{
				if (System.currentTimeMillis() > deadline)
					throw new ProtocolFailure(getName() + ": no answer from DCP in "
						+ (timeout / 1000) + " seconds");
				try { Thread.sleep(20L); }
				catch(InterruptedException ex) { throw new IOException("interrupted"); }
				continue;
			}
			int c = in.read();
			if (c == -1)
				throw new IOException("Connection closed by DCP");
			if (c == '\n')
				return bos.toString().trim();
			bos.write(c);
		}
	}
}
