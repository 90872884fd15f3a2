package com.pelrifen.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/** Reads what a peer sends in one go, such as a login prompt. */
public class SocketReader
{
	/** Time without data after which the reply is taken as complete. */
	private static final long QUIET_MS = 300L;

	/**
	Waits for data (up to the stream's timeout), then reads until the peer
	pauses or buf is full.
	@return the chars read (also left in buf), or null if nothing came.
	*/
	public static char[] readData(InputStream is, char[] buf)
		throws IOException
	{
		int n = 0;
		try
		{
			int c = is.read();
			if (c == -1)
				return null;
			buf[n++] = (char)c;
		}
		catch(SocketTimeoutException ex)
		{
			return null;
		}
		long quietUntil = System.currentTimeMillis() + QUIET_MS;
		while(n < buf.length && System.currentTimeMillis() < quietUntil)
		{
			if (is.available() > 0)
			{
				int c = is.read();
				if (c == -1)
					break;
				buf[n++] = (char)c;
				quietUntil = System.currentTimeMillis() + QUIET_MS;
			}
			else
			{
				try { Thread.sleep(20L); }
				catch(InterruptedException ex) { break; }
			}
		}
		char[] ret = new char[n];
		System.arraycopy(buf, 0, ret, 0, n);
		return ret;
	}
}
