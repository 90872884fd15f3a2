/*
 * Polls two signal files, one for this name and one shared all.sig, on a daemon thread about once
 * a second and passes the leading integer of any changed content to the handler. The constructor
 * takes a snapshot of both files into seen, so run reacts only to text that differs from the last
 * text seen for that file. Writing the same text again is never reported. shutdown sets the
 * volatile flag and interrupts the sleep, so the loop stops within one pass.
 */
package com.pelrifen.util;

import ilex.util.FailureException;
import ilex.util.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
Watches the signal files <dir>/<name>.sig and <dir>/all.sig (see
SignalFileSender) once a second and passes each new signal to the handler.
Signals written before the monitor starts are not passed on.
*/
public class SignalFileMonitor
	extends Thread
{
	private SignalFileHandler handler;
	private File[] files;
	private String[] seen;
	private volatile boolean shutdown = false;

	public SignalFileMonitor(SignalFileHandler handler, String dir, String name)
		throws FailureException
	{
		if (!new File(dir).isDirectory())
			throw new FailureException("Signal directory '" + dir + "' does not exist");
		this.handler = handler;
		files = new File[] { signalFile(dir, name), signalFile(dir, null) };
		// seen[i] always pairs with files[i]: index 0 is the named file and index 1 is all.sig.
		seen = new String[] { read(files[0]), read(files[1]) };
		setName("SignalFileMonitor-" + name);
		setDaemon(true);
	}

	static File signalFile(String dir, String name)
	{
		return new File(dir, (name == null ? "all" : name) + ".sig");
	}

	public void shutdown()
	{
		shutdown = true;
		interrupt();
	}

	public void run()
	{
		while(!shutdown)
		{
			for(int i = 0; i < files.length; i++)
			{
				String s = read(files[i]);
				// A missing or unreadable file leaves seen as it was, so if it comes back with its
				// old text it is not signalled again.
				if (s == null || s.equals(seen[i]))
					continue;
				// seen is updated before parsing, so a bad signal is warned about once, not every
				// second.
				seen[i] = s;
				try
				{
					// Only the first token is parsed, so "7 12345" gives 7 and the rest of the
					// line is ignored.
					handler.handleSignal(Integer.parseInt(s.trim().split("\\s+")[0]));
				}
				catch(NumberFormatException ex)
				{
					Logger.instance().warning("Bad signal in '" + files[i] + "': " + s);
				}
			}
			try { sleep(1000L); }
			catch(InterruptedException ex) {}
		}
	}

	private static String read(File f)
	{
		if (!f.exists())
			return null;
		try
		{
			FileReader fr = new FileReader(f);
			try
			{
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[64];
				for(int n; (n = fr.read(buf)) > 0; )
					sb.append(buf, 0, n);
				return sb.toString();
			}
			finally { fr.close(); }
		}
		catch(IOException ex)
		{
			return null;
		}
	}
}
