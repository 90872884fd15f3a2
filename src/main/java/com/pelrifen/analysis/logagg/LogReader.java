package com.pelrifen.analysis.logagg;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LogReader
{
	public static final String module = "LogReader";
	private long lastReadTime = 0L;
	RandomAccessFile logRAF = null;
	private int backlogSeconds = 0;
	private boolean firstOpen = true;
	private String filename;
	private File logFile;
	private String program;
	private SimpleDateFormat sdf;
	
public LogReader(String s, int backlogSeconds)
{
	this.backlogSeconds = backlogSeconds;
	// The spec must be "path program" with single spaces. A spec without a space has no fields[1]
	// and throws.
	String fields[] = s.split(" ");
	filename = fields[0];
	logFile = new File(EnvExpander.expand(filename));
	program = fields[1];
	// Backlog positioning expects this UTC timestamp at column 8 of each line.
	sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

}

/**
 * @param logfile -- log file path followed by a space and the program name
 */
public LogReader(String logfile)
	throws IOException
{
	this(logfile, 100);
}



/**
 * Read the next message from the in the log file.
 * If the file won't open or is no longer available return null.
 * @return string containing next message or null.
 */
public String readLogMessage()
{
	if (logRAF==null)
	{
		if (!tryOpen())
			return null;
		else if (firstOpen)
		{
			firstOpen = false;
			
			try
			{
				return positionForBacklog();
			}
			catch(IOException ex)
			{
				Logger.instance().warning("LogReader IO Error positioning for backlog: " + ex);
				close();
				return null;
			}
		}
	}

	try
	{
		String ret = logRAF.readLine();
		if (ret == null)
		{
			// At end of data, look for a replaced, shorter file. Otherwise the next call retries
			// from the same position.
			checkForWrap();
			return null;
		}
		lastReadTime = System.currentTimeMillis();
		
		// Insert the program name after the first 8 characters.
		if (ret.length() > 8)
		{
			StringBuilder b = new StringBuilder(ret);
			b.insert(8, program+" ");
			ret = b.toString();
		}

		return ret;
	}
	catch(IOException ex)
	{
		Logger.instance().info("LogReader IO Error on file '" + logFile.getPath() + "': " + ex);
		close();
		return null;
	}
}

/**
 * Try to open the poll's log file in read-only mode.
 * @return whether or not file successfully opened.
 */
private boolean tryOpen()
{
	if (!logFile.canRead())
		return false;
	
	try
	{
		logRAF = new RandomAccessFile(logFile, "r");
		return true;
	}
	catch(FileNotFoundException ex)
	{
		Logger.instance().warning("LogReader: Cannot open '" +
			logFile.getPath() + "': " + ex);
		logRAF = null;
		return false;
	}
	catch(IOException ex)
	{
		Logger.instance().warning("LogReader: IO Error in '" +
			logFile.getPath() + "': " + ex);
		close();
		return false;
	}
}

/**
 * Close the poll's logRAF
 */
public void close()
{
	if (logRAF != null)
	{
		try { logRAF.close(); }
		catch(Exception ex) {}
		logRAF = null;
	}
}

private String positionForBacklog()
	throws IOException
{
	// Returning null here leaves the file at offset 0, so the whole file is then read.
	if (backlogSeconds == 0 || logRAF == null)
		return null;

	// Poor-man's seek... get seek_target 10,000 bytes before the end of the file
	Date earliestDesiredMsg = new Date(System.currentTimeMillis() -
		backlogSeconds * 1000L);
	long seek_target = 0L;
	long len = logRAF.length();
	// Example: a 25,000-byte file starts at 15,000. Each back-up moves 10,000 earlier, stopping at
	// 0.
	if (len > 10000)
		seek_target = len - 10000;

	while(seek_target >= 0)
	{
		logRAF.seek(seek_target);
		// A line at offset 0 is whole, so only a mid-file start discards a fragment.
		if (seek_target > 0)
			logRAF.readLine(); // discard. assume its a fragment.
		boolean firstLine = true;
		while(true)
		{
			String s = logRAF.readLine();
			// No line in the window was found, so the position stays at the end and only new lines
			// follow.
			if (s == null)
				return null;
			try
			{
				// CP Log files start after 8 column... get date obj.
				String msgdate = s.substring(8); 
Date d = sdf.parse(msgdate);
				
				if (d.compareTo(earliestDesiredMsg) >= 0) // this is the message (or later)
				{
					// found it. If we didn't back up too far, this is the 1st.
					// If no backlog, or already at start of file, we're OK.
					if (!firstLine || seek_target == 0L)
						return s.substring(0, 8) + program + " " + s.substring(8);
					else // back up
					{
						seek_target -= 10000L;
						if (seek_target < 0L)
							seek_target = 0L;
						break;
					}
				}
				else
					firstLine = false;
			}
			catch(Exception ex)
			{
				Logger.instance().warning(module + 
					" bad date format in log messge '" + s + "' -- ignored.");
			}
		}
	}
	return null;
}

/**
 * Checks file length and log modified time to detect
 * if the log file wrapped.
 */
private void checkForWrap() throws IOException
{
	long readerPos = logRAF.getFilePointer();
	long fileLength = logFile.length();
	// A wrap means the path now holds a shorter file modified since the last line read. Closing
	// makes the next call reopen it from its start.
	if (fileLength < readerPos && logFile.lastModified() > lastReadTime)
	{
		Logger.instance().info(module + " wrap detected on " + logFile.getPath()
				+ ", logFile.length()=" + fileLength
				+ ", reader position=" + readerPos
				+ ", logFile.LMT=" + logFile.lastModified()
				+ ", lastReadTime=" + lastReadTime);
		close();
	}
}

public String getProgram() { return program; }

}
