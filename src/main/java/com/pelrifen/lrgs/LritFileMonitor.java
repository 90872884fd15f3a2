/*
 * Polls the configured directories for files that pass the prefix/suffix filter. Each file is
 * loaded with LritDcsFileReader, its messages are archived into MsgArchive, and the file is then
 * moved to the done directory or deleted. The DirectoryMonitorThread base drives the cycle through
 * accept, processFile and finishedScan. initLrgsInput runs configure before start, so directories
 * and filters exist before the first scan. statusCode and status change together: 1 Initializing,
 * 2 Active, 3 Timeout, 4 No Input Dirs, 0 Disabled. Both run and finishedScan block while this
 * input or the global enableLritRecv flag is off.
 */
package com.pelrifen.lrgs;

import ilex.util.DirectoryMonitorThread;
import ilex.util.EnvExpander;
import ilex.util.FileUtil;
import ilex.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.StringTokenizer;

import lrgs.archive.MsgArchive;
import lrgs.common.DcpMsg;
import lrgs.lrgsmain.LrgsConfig;
import lrgs.lrgsmain.LrgsInputInterface;
import lrgs.lrgsmain.LrgsMain;

import lritdcs.LritDcsFileReader;

/**
 * Monitors for spool files received from LRIT-DCS and reads all messages from
 * them into the LRGS Archive etc.
 */
public class LritFileMonitor extends DirectoryMonitorThread
	implements FilenameFilter, LrgsInputInterface
{
	private MsgArchive msgArchive;
	/**
	 * Time of the last configure call; finishedScan compares it with the config's load time to
	 * pick up a reloaded config.
	 */
	long lastConfigGet;
	private LrgsConfig conf;
	private String prefix;		// Only files that start with prefix are read
	private String suffix;      // Only files that end with suffix are read
	private File doneDir;
	/**
	 * Copied from the config by configure; only HEADER_TYPE_DOM6 turns on the reader's boolean
	 * flag in processFile.
	 */
	private char headerType;
	public static final char HEADER_TYPE_DOM6 = '6';
	public static final char HEADER_TYPE_PREXMIT = 'N';
	/**
	 * Event numbers are placed after the module name and a colon in log messages; a recovery from
	 * timeout logs EVT_TIMEOUT negated.
	 */
	public static final int EVT_CANNOT_MOVE = 1;
	public static final int EVT_CANNOT_DELETE = 2;
	public static final int EVT_TIMEOUT = 3;

	/**
	 * Count of directories added by the last configure; zero sets status 4.
	 */
	private int numDirs;
	public static final String module = "LritRecv";
	private boolean enabled;
	/**
	 * Time of the most recent archived message, measured against the 120 s limit in finishedScan.
	 */
	private long lastRecvTime;
	private int statusCode;
	private String status;
	/**
	 * Stays -1 until setSlot assigns a slot.
	 */
	private int slot;
	private int dataSourceId;

	/**
	 * Simple constructor
	 */
	public LritFileMonitor(LrgsMain parent, MsgArchive msgArchive)
	{
		super();

		this.msgArchive = msgArchive;
		prefix = null;
		suffix = null;
		conf = LrgsConfig.instance();
		// Sets a 1000 sleep interval that applies after every cycle.
		this.setSleepEveryCycle(true);
		this.setSleepInterval(1000L);
		// The monitor is its own filter, so accept decides which names reach processFile.
		this.setFilenameFilter(this);
		lastRecvTime = 0L;
		numDirs = 0;
		statusCode = 1;
		status = "Initializing";
		slot = -1;

		// The data source id is looked up once, here, through the parent's DB thread, and later
		// stamped on every archived message.
		dataSourceId = parent.getDbThread().getDataSourceId("LRIT", "LRIT");
	}

	public void initLrgsInput()
	{
		Logger.instance().debug1(
			module + " Initializing " + getInputName());
		statusCode = 1;
		status = "Initializing";

		// configure must run before start so directories, filters and the done directory are set
		// before the thread scans.
		configure();

		start();
	}

	public void shutdownLrgsInput()
	{
		shutdown();
		statusCode = 0;
		status = "Disabled";
	}

	public void enableLrgsInput(boolean en)
	{
		enabled = en;
		// Enabling sets code 2/"Active" and disabling sets 0/"Disabled"; the run and finishedScan
		// wait loops read the enabled flag.
		statusCode = en ? 2 : 0;
		status = en ? "Active" : "Disabled";
	}

	/**
	 * Function called by directory monitor thread when a new file appears.
	 */
	public void processFile(File file)
	{
		// A file seen while not Active switches the input to Active. If the previous state was
		// Timeout (3), a recovery line tagged with the negated timeout event is logged first.
		if (statusCode != 2)
		{
			if (statusCode == 3)
				Logger.instance().info(module + ":" + (-EVT_TIMEOUT)
					+ " Time out recovery -- New data seen.");
			statusCode = 2;
			status = "Active";
			Logger.instance().info(module + " is now active!");
		}

		Logger.instance().debug1(
			module + " Monitor found file '" + file.getPath() + "'");
		LritDcsFileReader reader = new LritDcsFileReader(file.getPath(), 
			headerType == HEADER_TYPE_DOM6);

		try
		{
			reader.load();
		}
		catch (Exception ex)
		{
			Logger.instance().failure(
				module + ":" + EVT_CANNOT_MOVE + " Bad LRIT-DCS file '" 
				+ file.getName() + "': " + ex);

			// A file that fails to load stays in place and is tried again on later scans until it
			// is more than 60 s old. For example, a file modified 30 s ago is left alone, while
			// one modified 90 s ago is moved or deleted.
			if (System.currentTimeMillis() - file.lastModified() > 60000L)
				doneWithFile(file);
			return;
		}

		// A short file may still be growing. If it was modified less than 60 s ago it is left for
		// a later scan; if older, its messages are read and archived anyway. The CRC is checked
		// only when the length passes, and a CRC failure just logs a warning.
		if (!reader.checkLength())
		{
			Logger.instance().info(
				module + " File " + file + " failed checkLength, not completed");
			if (System.currentTimeMillis() - file.lastModified() < 60000L)
				return;
		}
		else if (!reader.checkCRC())
			Logger.instance().warning(module + " CRC failed on " + file.getPath());
		DcpMsg dcpMsg;
		while ((dcpMsg = reader.getNextMsg()) != null)
		{
			Logger.instance().debug3(
				module + " got message for '" + dcpMsg.getDcpAddress() + "'");

			// After shutdown the loop still drains the reader without archiving, and the file is
			// disposed of afterwards.
			if (!isShutdown)
			{
				// Each message gets the same fixed flag bits and this input's data source id
				// before it is archived.
				dcpMsg.flagbits = 81;
				dcpMsg.setDataSourceId(dataSourceId);
				msgArchive.archiveMsg(dcpMsg, this);
				lastRecvTime = System.currentTimeMillis();
			}
		}

		doneWithFile(file);
	}

	/**
	 * The _Input File_ is no longer needed.
	 */
	public void doneWithFile(File file)
	{
		// With a done directory the file is moved there under its own name; otherwise it is
		// deleted. A failure in either case is only logged, and the file remains where it was.
		if (doneDir != null)
		{
			File target = new File(doneDir, file.getName());
			try
			{
				Logger.instance().debug3(module + " Moving file '" 
					+ file.getName() + "'");
				FileUtil.moveFile(file, target);
			}
			catch (IOException ex)
			{
				Logger.instance().failure(
					module + ":" + EVT_CANNOT_MOVE 
					+ " Cannot move '" + file.getPath() 
					+ "' to '" + target.getPath() + "': " + ex);
			}
		}
		else
		{
			if (!file.delete())
				Logger.instance().failure(
					module + ":" + EVT_CANNOT_DELETE 
					+ " Cannot delete '" + file.getPath() + "'");
		}
	}

	/**
	 * Called after each scan: checks for timeout, waits while disabled,
	 * and re-reads config parameters when they have changed.
	 */
	public void finishedScan()
	{
		Logger.instance().debug3(module + " finishedScan");
		
		// The timeout applies only while Active. For example, with statusCode 2 and the last
		// message 130 s ago, the status becomes 3; the next file processFile handles sets it back
		// to 2.
		if (System.currentTimeMillis() - lastRecvTime > 120000L
			&& statusCode == 2)
		{
			Logger.instance().failure(
				module + ":" + EVT_TIMEOUT 
				+ " Timed out -- No data received in more than 120 sec.!");
			statusCode = 3;
			status = "Timeout";
		}

		// Blocks the monitor thread, polling every 5 s, while this input or LRIT receive is
		// disabled and the input is not shut down; interrupts are ignored.
		while ((!enabled || !LrgsConfig.instance().enableLritRecv) && !isShutdown)
		{
			Logger.instance().debug3(
				module + "LRIT Interface disabled.");
			try { Thread.sleep(5000L); } catch(InterruptedException ex) {}
		}

		// A load time later than lastConfigGet means the config was reloaded, so directories and
		// settings are rebuilt.
		if (lastConfigGet < conf.getLastLoadTime())
			configure();
	}

	public void configure()
	{
		Logger.instance().info(module + " LritDcsDirMonitor Getting configuration");

		emptyDirectories();
		// All LRIT settings are copied while holding the lock on conf.
		synchronized (conf)
		{
			headerType = conf.lritHeaderType;
	
			// The path list is split on whitespace, and each token is environment-expanded. A
			// missing directory is created; only tokens that are, or become, directories are added
			// and counted. For example, "a b" where b cannot be created gives numDirs 1.
			StringTokenizer st = new StringTokenizer(conf.lritInputDirPath);
			numDirs = 0;
			while (st.hasMoreTokens())
			{
				File dir = new File(EnvExpander.expand(st.nextToken()));
				if (dir.isDirectory() || dir.mkdirs())
				{
					addDirectory(dir);
					numDirs++;
				}
			}

			prefix = conf.lritFilePrefix;
			suffix = conf.lritFileSuffix;
	
			// An empty value, or "none", "null" or "/dev/null" in any case, means no done
			// directory, so processed files are deleted.
			if (conf.lritDoneDir != null && conf.lritDoneDir.length() != 0
			 && !conf.lritDoneDir.equalsIgnoreCase("none")
			 && !conf.lritDoneDir.equalsIgnoreCase("null")
			 && !conf.lritDoneDir.equalsIgnoreCase("/dev/null"))
				doneDir = new File(EnvExpander.expand(conf.lritDoneDir));
			else
				doneDir = null;
		}

		// Stamped after the lock is released; finishedScan compares it with the config's load
		// time.
		lastConfigGet = System.currentTimeMillis();
	
		Logger.instance().info(
			module + " LritFileMonitor input dirs='" + conf.lritInputDirPath + "'");
		Logger.instance().info(
			module + " LritFileMonitor file prefix='" + prefix + "'");
		Logger.instance().info(
			module + " LritFileMonitor file suffix='" + suffix + "'");
		Logger.instance().info(
			module + " LritFileMonitor file doneDir='" 
			+ (doneDir != null ? doneDir.getPath() : "/dev/null") + "'");
		// No valid directory sets status 4, but initLrgsInput still starts the thread after
		// configure returns.
		if (numDirs <= 0)
		{
			Logger.instance().failure(
				module + " " + getInputName() + 
				" configuration error: no valid input directories!");
			statusCode = 4;
			status = "No Input Dirs";
		}
	}

	public void run()
	{
		// Waits for the first enable, or a shutdown, before any scan starts.
		while ((!enabled || !LrgsConfig.instance().enableLritRecv) && !isShutdown)
		{
			Logger.instance().debug3(
				module + "LRIT Interface disabled.");
			try { Thread.sleep(5000L); } catch(InterruptedException ex) {}
		}
		// The wait above also ends on shutdown, and super.run is entered in that case too.
		super.run();
	}

	/**
	 * Decides whether to use this file.
	 */
	public boolean accept(File dir, String fn)
	{
		// A null prefix or suffix matches any name. For example, prefix "p" with suffix ".dat"
		// accepts "p1.dat" but rejects "p1.txt".
		return (prefix == null || fn.startsWith(prefix))
			&& (suffix == null || fn.endsWith(suffix));
	}

	//-------------------- INTERFACE METHODS -------------------------------

	@Override
	public String getBER()
	{
		return "";
	}

	@Override
	public String getGroup()
	{
		return null;
	}

	@Override
	public String getInputName()
	{
		return "LRIT-Input";
	}

	@Override
	public int getStatusCode()
	{
		return statusCode;
	}

	@Override
	public String getStatus()
	{
		return status;
	}

	@Override
	public int getType()
	{
		return 7;
	}

	@Override
	public void setSlot(int s)
	{
		slot = s;
	}

	@Override
	public int getSlot()
	{
		return slot;
	}

	@Override
	public int getDataSourceId()
	{
		return dataSourceId;
	}

	@Override
	public boolean hasBER()
	{
		return false;
	}

	@Override
	public boolean hasSequenceNums()
	{
		return false;
	}

	@Override
	public boolean getsAPRMessages()
	{
		return true;
	}
}
