package com.pelrifen.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
Sends a signal number to the SignalFileMonitor watching the same directory and
name, by writing "<signum> <time>" to the file <dir>/<name>.sig. A sender made
without a name writes <dir>/all.sig, which every monitor of the directory reads.
*/
public class SignalFileSender
{
	private File file;

	public SignalFileSender(String dir, String name)
	{
		file = SignalFileMonitor.signalFile(dir, name);
	}

	public SignalFileSender(String dir)
	{
		this(dir, null);
	}

	public void sendSignal(int signum)
		throws IOException
	{
		FileWriter fw = new FileWriter(file);
		try { fw.write(signum + " " + System.nanoTime() + "\n"); }
		finally { fw.close(); }
	}
}
