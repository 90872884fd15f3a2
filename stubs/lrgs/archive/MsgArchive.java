/* Stand-in for OpenDCS lrgs.archive.MsgArchive: written from this project's callers. */
package lrgs.archive;

import ilex.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lrgs.common.DcpMsg;
import lrgs.lrgsmain.LrgsInputInterface;

/**
 * The LRGS message archive: one file a day (UTC) in the archive directory, msgs-yyyyMMdd.txt.
 * Each message is a line
 * "#MSG time=yyyy-MM-dd HH:mm:ss src=&lt;data source id&gt; input=&lt;input name&gt; addr=&lt;address&gt;
 * flags=0x&lt;hex&gt; fail=&lt;code&gt; seq=&lt;n&gt; len=&lt;n&gt;", then the len message bytes and a newline.
 */
public class MsgArchive
{
	private File dir;
	private String curDay = null;
	private OutputStream out = null;
	private int numArchived = 0;
	private SimpleDateFormat dayFmt = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public MsgArchive(String dirName)
		throws IOException
	{
		dir = new File(dirName);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create archive directory '" + dirName + "'");
		dayFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		timeFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/** Stores the message; a message without a receive time gets the current time. */
	public synchronized void archiveMsg(DcpMsg msg, LrgsInputInterface src)
	{
		if (msg.getLocalReceiveTime() == null)
			msg.setLocalReceiveTime(new Date());
		Date t = msg.getLocalReceiveTime();
		byte[] data = msg.getBytes();
		String hdr = "#MSG time=" + timeFmt.format(t) + " src=" + msg.getDataSourceId()
			+ " input=" + (src == null ? "none" : src.getInputName()).replace(' ', '_')
			+ " addr=" + msg.getDcpAddress()
			+ " flags=0x" + Integer.toHexString(msg.flagbits)
			+ " fail=" + msg.getFailureCode()
			+ " seq=" + msg.getSequenceNum()
			+ " len=" + data.length + "\n";
		try
		{
			String day = dayFmt.format(t);
			if (out == null || !day.equals(curDay))
			{
				if (out != null)
					out.close();
				out = new FileOutputStream(new File(dir, "msgs-" + day + ".txt"), true);
				curDay = day;
			}
			out.write(hdr.getBytes("ISO-8859-1"));
			out.write(data);
			out.write('\n');
			out.flush();
			numArchived++;
		}
		catch(IOException ex)
		{
			Logger.instance().failure("MsgArchive cannot write message from "
				+ (src == null ? "?" : src.getInputName()) + ": " + ex);
		}
	}

	/** @return the number of messages archived since the archive was opened. */
	public synchronized int getNumArchived()
	{
		return numArchived;
	}

	public synchronized void close()
	{
		if (out != null)
			try { out.close(); } catch(IOException ex) {}
		out = null;
	}
}
