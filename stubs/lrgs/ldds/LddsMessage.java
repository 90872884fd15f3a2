/* Stand-in for OpenDCS lrgs.ldds.LddsMessage: written from this project's callers. */
package lrgs.ldds;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * One DDS protocol message. On the wire: the 4 characters "FAF0", the message id, the body
 * length as 5 ASCII digits, then the body.
 */
public class LddsMessage
{
	public static final String SYNC = "FAF0";
	public static final char IdHello = 'a';
	public static final char IdGoodbye = 'b';

	public char MsgId;
	public byte[] MsgData;

	public LddsMessage(char id, String body)
	{
		MsgId = id;
		MsgData = body.getBytes();
	}

	/** Reads one message; EOFException when the peer has closed the connection. */
	public static LddsMessage read(InputStream in)
		throws IOException
	{
		byte[] hdr = readFully(in, 10);
		String h = new String(hdr, "ISO-8859-1");
		if (!h.startsWith(SYNC))
			throw new IOException("DDS message without sync '" + h + "'");
		int len;
		try { len = Integer.parseInt(h.substring(5, 10).trim()); }
		catch(NumberFormatException ex)
		{
			throw new IOException("DDS message with bad length '" + h + "'");
		}
		LddsMessage m = new LddsMessage(h.charAt(4), "");
		m.MsgData = readFully(in, len);
		return m;
	}

	private static byte[] readFully(InputStream in, int n)
		throws IOException
	{
		byte[] b = new byte[n];
		int got = 0;
		while (got < n)
		{
			int r = in.read(b, got, n - got);
			if (r < 0)
				throw new EOFException();
			got += r;
		}
		return b;
	}

	/** @return the message as sent on the wire. */
	public byte[] getBytes()
	{
		byte[] hdr = String.format("%s%c%05d", SYNC, MsgId, MsgData.length).getBytes();
		byte[] ret = new byte[hdr.length + MsgData.length];
		System.arraycopy(hdr, 0, ret, 0, hdr.length);
		System.arraycopy(MsgData, 0, ret, hdr.length, MsgData.length);
		return ret;
	}
}
