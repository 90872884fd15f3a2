/* Stand-in for OpenDCS ilex.util.DirectoryMonitorThread: written from this project's callers. */
package ilex.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Scans a set of directories over and over, handing each file found (passing the filter) to
 * processFile, in name order, and calling finishedScan after each pass. The file is expected to
 * be moved or deleted by processFile.
 */
public abstract class DirectoryMonitorThread extends Thread
{
	protected boolean isShutdown = false;
	private ArrayList<File> dirs = new ArrayList<File>();
	private FilenameFilter filter = null;
	private long sleepInterval = 1000L;
	private boolean sleepEveryCycle = false;

	public DirectoryMonitorThread()
	{
		super("DirectoryMonitor");
	}

	public void run()
	{
		while(!isShutdown)
		{
			boolean found = false;
			File[] ds;
			synchronized(dirs)
			{
				ds = dirs.toArray(new File[0]);
			}
			for(File d : ds)
			{
				File[] files = filter == null ? d.listFiles() : d.listFiles(filter);
				if (files == null)
					continue;
				Arrays.sort(files);
				for(File f : files)
				{
					if (isShutdown)
						break;
					if (f.isFile())
					{
						found = true;
						processFile(f);
					}
				}
			}
			finishedScan();
			if (!isShutdown && (sleepEveryCycle || !found))
			{
				try { sleep(sleepInterval); }
				catch(InterruptedException ex) { }
			}
		}
	}

	public void shutdown()
	{
		isShutdown = true;
	}

	public void addDirectory(File dir)
	{
		synchronized(dirs)
		{
			dirs.add(dir);
		}
	}

	public void emptyDirectories()
	{
		synchronized(dirs)
		{
			dirs.clear();
		}
	}

	public void setFilenameFilter(FilenameFilter filter)
	{
		this.filter = filter;
	}

	public void setSleepInterval(long ms)
	{
		sleepInterval = ms;
	}

	/** @param yes true to sleep after every pass, false to sleep only after a pass found nothing */
	public void setSleepEveryCycle(boolean yes)
	{
		sleepEveryCycle = yes;
	}

	/** Handles one file found in a scan. */
	protected abstract void processFile(File file);

	/** Called after each pass over the directories. */
	protected abstract void finishedScan();
}
