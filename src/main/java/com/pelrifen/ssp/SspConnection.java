package com.pelrifen.ssp;

import ilex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
An SSP connection to a data logger over a pair of streams. Each frame is a
header line followed by a body of the given length:
<pre>
   &lt;source&gt; &lt;dest&gt; &lt;opcode&gt; &lt;body length&gt;\r\n
   &lt;body&gt;
</pre>
Requests: GETDATA (body "&lt;since&gt; &lt;until&gt;"), GETCURRENT, CANCEL.
Replies: DATA (body "&lt;time tag&gt;\n&lt;message data&gt;"), END (reply
complete), ERROR (the logger failed; body is the reason), BADOP (unknown
opcode), DENIED (the logger refuses this source). Times are
"yyyy/MM/dd-HH:mm:ss" in the connection's time zone. Frames addressed to
another destination than this source or "*" are skipped.
*/
public class SspConnection
{
	public static final String TIME_FORMAT = "yyyy/MM/dd-HH:mm:ss";
	private InputStream in;
	private OutputStream out;
	private OutputStream capture = null;
	private String source = "TEMPEST";
	private String dest = "*";
	private long timeout = 30000L;
	private SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
	private SimpleDateFormat captureSdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.SSS");

	/** One frame as read from the logger. */
	public static class Frame
	{
		public String source;
		public String dest;
		public String opcode;
		public byte[] body;

		public String bodyText()
		{
			return new String(body);
		}
	}

	public SspConnection(InputStream in, OutputStream out)
	{
		this.in = in;
		this.out = out;
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/** Copies every frame sent and received to the named file. */
	public void setCaptureStream(String filename)
	{
		closeCapture();
		try
		{
			capture = new FileOutputStream(filename, true);
		}
		catch(IOException ex)
		{
			Logger.instance().warning("Cannot open SSP capture file '" + filename + "': " + ex);
		}
	}

	public void closeCapture()
	{
		if (capture != null)
			try { capture.close(); } catch(IOException ex) {}
		capture = null;
	}

	public void setTimeZone(TimeZone tz)
	{
		sdf.setTimeZone(tz);
	}

	public void setSource(String source)
	{
		this.source = source.replace(' ', '_');
	}

	public void setDest(String dest)
	{
		this.dest = dest.replace(' ', '_');
	}

	/** @param ms how long to wait for each frame from the logger */
	public void setTimeout(long ms)
	{
		timeout = ms;
	}

	public String formatTime(Date d)
	{
		return d == null ? "-" : sdf.format(d);
	}

	public Date parseTime(String s)
		throws SspException
	{
		try { return sdf.parse(s.trim()); }
		catch(ParseException ex)
		{
			throw new SspException("Bad SSP time '" + s + "'");
		}
	}

	public void send(String opcode, String body)
		throws IOException
	{
		byte[] b = body == null ? new byte[0] : body.getBytes();
		String hdr = source + " " + dest + " " + opcode + " " + b.length + "\r\n";
		out.write(hdr.getBytes());
		out.write(b);
		out.flush();
		capture('>', hdr, b);
	}

	/**
	Reads the next frame addressed to this source (or "*").
	@throws SspTimeoutException if no complete frame comes within the timeout
	*/
	public Frame receive()
		throws IOException, SspException
	{
		for(;;)
		{
			long deadline = System.currentTimeMillis() + timeout;
			String hdr = new String(read(-1, deadline));
			String[] f = hdr.trim().split("\\s+");
			if (f.length != 4)
				throw new SspException("Bad SSP frame header '" + hdr.trim() + "'");
			Frame frame = new Frame();
			frame.source = f[0];
			frame.dest = f[1];
			frame.opcode = f[2];
			try { frame.body = read(Integer.parseInt(f[3]), deadline); }
			catch(NumberFormatException ex)
			{
				throw new SspException("Bad SSP frame length '" + f[3] + "'");
			}
			capture('<', hdr, frame.body);
			if (frame.dest.equals("*") || frame.dest.equals(source))
				return frame;
			Logger.instance().debug2("SSP frame for '" + frame.dest + "' skipped.");
		}
	}

	/** Reads n bytes, or a header line up to LF if n is -1. */
	private byte[] read(int n, long deadline)
		throws IOException, SspTimeoutException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while(n < 0 || bos.size() < n)
		{
			if (in.available() <= 0)
			{
				if (System.currentTimeMillis() > deadline)
					throw new SspTimeoutException("No reply from data logger in "
						+ (timeout / 1000) + " seconds");
				try { Thread.sleep(20L); }
				catch(InterruptedException ex) { throw new IOException("interrupted"); }
				continue;
			}
			int c = in.read();
			if (c == -1)
				throw new IOException("Connection closed by data logger");
			if (n < 0 && c == '\n')
				break;
			bos.write(c);
		}
		return bos.toByteArray();
	}

	private void capture(char dir, String hdr, byte[] body)
	{
		if (capture == null)
			return;
		try
		{
			capture.write((captureSdf.format(new Date()) + " " + dir + " " + hdr.trim() + "\n").getBytes());
			capture.write(body);
			capture.write('\n');
			capture.flush();
		}
		catch(IOException ex)
		{
			Logger.instance().warning("Cannot write SSP capture: " + ex);
			closeCapture();
		}
	}
}
