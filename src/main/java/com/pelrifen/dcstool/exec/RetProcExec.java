/*
 * Runs one retrieval process as a thread, driven by a .proc config file and persisted to a
 * matching .stat status file. The run method takes a lock file, initializes DECODES, starts a
 * signal monitor and then loops once a second: it writes status, checks the schedule and, when a
 * run is due, calls execute. Each execute builds a fresh RoutingSpec from the config (consumer,
 * search criteria, data sources) and runs a RetProcRSThread synchronously by calling its run
 * method, which updates the shared RetProcStatus. Signal 15, removal of the lock file or an
 * execute error sets shutdownFlag, which ends the loop and releases the lock.
 */
package com.pelrifen.dcstool.exec;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.ToolkitVersion;
import com.pelrifen.decodes.DcstoolDecodesInit;
import com.pelrifen.util.DailySchedule;
import com.pelrifen.util.DcsCmdLineArgs;
import com.pelrifen.util.SignalFileHandler;
import com.pelrifen.util.SignalFileMonitor;

import decodes.comp.ComputationProcessor;
import decodes.consumer.FileConsumer;
import decodes.db.DataSource;
import decodes.db.Database;
import decodes.db.Platform;
import decodes.db.RoutingSpec;
import decodes.util.DecodesException;

import ilex.cmdline.BooleanToken;
import ilex.cmdline.StringToken;
import ilex.util.FailureException;
import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.ServerLock;
import ilex.util.ServerLockable;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import lrgs.common.SearchCriteria;
import lrgs.gui.DecodesInterface;

/**
This class is the main entry point for the retrieval process executive.
*/
public class RetProcExec  extends RetProcThread implements SignalFileHandler, ServerLockable
{
	/**
	 * Shared parser for main; the three tokens below are registered in the static block.
	 */
	static DcsCmdLineArgs cmdLineArgs = new DcsCmdLineArgs("RetProcExec");
	static BooleanToken noLimitsArg = 
		new BooleanToken("m", "Do NOT apply Sensor min/max limits.", "", 
		16, false);
	static StringToken scriptNameArg =
		new StringToken("s", "ScriptName", "", 
		20, "");
	static StringToken procNameArg =
		new StringToken("", "Retieval Proc Name", "", 
		3, "");

	static
	{
		cmdLineArgs.addToken(noLimitsArg);
		cmdLineArgs.addToken(scriptNameArg);
		cmdLineArgs.addToken(procNameArg);
	}

/**
 * Daily schedule for starting runs; null means timeToExecute returns true on every loop pass.
 */
public boolean _checked;
DailySchedule myDailySchedule;
/**
 * Schedule for reopening the output file, read by RetProcRSThread.checkOutput; non-null only for
 * OutputPeriodic.
 */
DailySchedule myFileSchedule;
/** The server lock. */
private ServerLock myServerLock;
/** The Monitor object that synchronizes on the signal file. */
private SignalFileMonitor mySignalMonitor;
/** The routing spec for this process. */
private RoutingSpec routingSpec;
private Properties rsProps;
/**
 * Set by main from the -m flag after construction and before start, and read when
 * initializeComponents builds the routing spec.
 */
private boolean ignoreSensorLimits = false;
private RetProcRSThread rsThread = null;
private File configFile;
private RetProcConfig myConfig;
private RetProcStatus myStatus;
/**
 * Time of the last updateStatus call, used to detect hour and day rollovers.
 */
private long lastStatusUpdate;
/** Flag to indicate shutdown was just processed. */
private boolean shutdownFlag;
private ComputationProcessor compProcessor;

	/**
	  Constructor.
	  @param configFileName the retrieval process config file name
	*/
	public RetProcExec(String configFileName)
		throws IOException
	{
		super();
		String statusFileName = null;
		configFile = new File(configFileName);

		myConfig = new RetProcConfig();
		myConfig.read(configFile);

		// Status file sits beside the config: "/dir/abc.proc" gives "/dir/abc.stat".
		int idx = configFileName.lastIndexOf(".proc");
		statusFileName = 
			(idx != -1) ? configFileName.substring(0, idx) : configFileName;
		statusFileName += ".stat";

		String procName = configFile.getName();
		idx = procName.lastIndexOf(".proc");
		if (idx != -1)
			procName = procName.substring(0, idx);
		// The thread name, taken from the file name without ".proc", also names the routing spec
		// and data source.
		setName(procName);

		myStatus = new RetProcStatus(statusFileName, procName);
		lastStatusUpdate = System.currentTimeMillis() - 10000L;
		try 
		{ 
			// Reloads saved counters so hourly and daily totals carry over a restart; a missing
			// file is treated as a first run.
			myStatus.loadFromFile();
		}
		catch(IOException ex)
		{
			info("Cannot read status, assuming this is first proc run: " + ex);
		}
		myStatus.status = "Initializing";

		shutdownFlag = false;
		compProcessor = null;
	}

	/**
	 * Thread body of the retrieval process.
	 */
	public void run()
	{
		String fn = configFile.getPath();
		int idx = fn.lastIndexOf(".proc");
		// The lock path is the config path with ".proc" replaced by ".lock".
		String lockName = fn.substring(0,idx) + ".lock";
		myServerLock = new ServerLock(lockName);
		// A second instance with the same config fails here and exits before touching DECODES or
		// the status file.
		if (!myServerLock.obtainLock(this))
		{
			Logger.instance().log(5, 
				"Lock file '" + lockName + "' already taken. Another instance "
				+ "of this Retrieval Process is running.");
			shutdownFlag = true;
			return;
		}

		info("Starting Retrieval Process (" + 
			ToolkitVersion.startTag() + ") ==============");
		try
		{
			// Set globally before any routing spec or consumer is created.
			FileConsumer.defaultFileOverwrite = false;

			Database db = Database.getDb();
			// Holds the shared Database while it is loaded, so other threads do not see it
			// half-initialized.
			synchronized(db)
			{
				if (myConfig.runDecodes)
				{
					DcstoolDecodesInit.preDbLoad();
					DecodesInterface.initializeForDecoding();
					DcstoolDecodesInit.postDbLoad();
				}
				else if (db.networkListList.size() == 0)
					db.networkListList.read();
			}
		}
		catch(DecodesException ex)
		{
			failure("Cannot initialize DECODES: " + ex);
			myStatus.status = "ERROR-DECODES";
			shutdownFlag = true;
			myServerLock.releaseLock();
			return;
		}

		try
		{
			debug2("Starting signal monitor.");
			mySignalMonitor = new SignalFileMonitor(this, 
				DcsToolConfig.instance().getRetProcDir(), myStatus.getName());
			mySignalMonitor.start();
		}
		catch(FailureException ex)
		{
			failure("Cannot start signal monitor: " + ex);
			myStatus.status = "ERROR-Internal-1";
			shutdownFlag = true;
			myServerLock.releaseLock();
			return;
		}

		determineSchedule();

		// Each pass writes the status file through updateStatus, so the .stat file is refreshed
		// about once a second.
		for(; !shutdownFlag; )
		{
			myStatus.status = "Waiting";
			updateStatus();
			if (timeToExecute())
			{
				try
				{
					execute();
				}
				catch (RetProcExecException ex)
				{
					failure(ex.toString());
					shutdown("ERROR-Exec");
					break;
				}
			}
			// This class always returns false here, so the loop sleeps one second per pass unless
			// a subclass reports a change.
			if (checkForConfigChange())
			{
				try
				{
					myConfig.read(configFile);
				}
				catch(IOException ex)
				{
					failure("Cannot read configuration: " + ex);
					myStatus.status = "ERROR-Config";
					return;
				}
				determineSchedule();
			}
			else
				try{ sleep(1000L); } catch(InterruptedException ex){}
		}

		// Setting lastStatusUpdate to now first makes this final updateStatus skip the counter
		// rollover.
		lastStatusUpdate = System.currentTimeMillis();
		updateStatus();

		mySignalMonitor.shutdown();
		shutdownFlag = true;

		myServerLock.releaseLock();
		Logger.instance().info("Retrieval Process '" + getName() 
			+ "' exiting.");
	}

	/**
	 * Polled both by the run loop and by RetProcRSThread.loopStart.
	 */
	protected boolean checkForConfigChange()
	{
		return false;
	}

	/**
	 * Repeated calls do nothing once shutdownFlag is set. Any running routing-spec thread is
	 * stopped, and an existing "ERR..." status is kept rather than overwritten by the reason.
	 */
	public void shutdown(String reason)
	{
		if (shutdownFlag)
			return;

		Logger.instance().info("Shutdown (" + reason + ") called for process " 
			+ getName());
		if (rsThread != null)
			rsThread.shutdown();
		if (!myStatus.status.startsWith("ERR"))
			myStatus.status = reason;
		shutdownFlag = true;
	}

	public boolean isShutdown()
	{
		return shutdownFlag;
	}


	/**
	  Handles a signal.
	  @param signum the signal number
	*/
	public void handleSignal(int signum)
	{
		// Only 15 (SIGTERM) triggers a shutdown; other signals are logged and ignored.
		if (signum == 15)
		{
			info("Shutting down due to signal " + signum);
			shutdown("Terminated");
		}
		else
			warning("Ignoring unsupported signal " + signum);
	}

	/**
	  Called from server lock file when the lock file is removed. We
	  interpret that as a signal to shutdown.
	*/
	public void lockFileRemoved()
	{
		if (shutdownFlag)
			return;

		info("Exiting -- Lock File Removed.");
		shutdown("Stopped");
	}

	/**
	 * Rebuilds both schedules from the current config; it is called at startup and after a config
	 * reload.
	 */
	protected void determineSchedule()
	{
		debug3("determineSchedule()");
		myDailySchedule = null;
		char whenToRunCode = myConfig.whenToRunCode;
		long nextRun = 0L;
		if (whenToRunCode == RetProcConfig.RunPeriodicHour)
		{
			// Hourly intervals are converted to seconds: a whenRunInterval of 2 gives 7200.
			myDailySchedule = new DailySchedule(myConfig.startSecondOfDay,
					myConfig.whenRunInterval * 60 * 60);
		}
		else if (myConfig.whenToRunCode == RetProcConfig.RunPeriodicMinute)
		{
			myDailySchedule = new DailySchedule(myConfig.startSecondOfDay,
					myConfig.whenRunInterval * 60);
		}
		else 
		{
			// Continuous and interactive modes have no schedule, so nextRun is recorded as 0.
			myStatus.nextRun = nextRun;
		}
		nextRun = (myDailySchedule != null) ? myDailySchedule.getNextRunTime() : nextRun;
		myStatus.nextRun = nextRun;

		myFileSchedule = null;
		// For OutputPeriodic, output files rotate from midnight every hours*3600 + minutes*60 s: 1 h 30 min
		// gives 5400.
		if (myConfig.whereToPutCode == RetProcConfig.OutputPeriodic)
		{
			myFileSchedule = new DailySchedule(0, 3600*myConfig.outputPeriodicHours + 
				60*myConfig.outputPeriodicMinutes);
		}
	}

	/**
	 * Calling justRan on a due schedule advances it, so one due time yields exactly one true
	 * result.
	 */
	protected boolean timeToExecute()
	{
		if (myDailySchedule == null)
			return true;
		else if (myDailySchedule.isTimeToRun())
		{
			myDailySchedule.justRan();
			return true;
		}
		else
			return false;
	}

	private void initializeComponents()
		throws RetProcExecException
	{
		debug3("initializeComponents()");
		// A new RoutingSpec is built on every run, so config changes apply at the next execute.
		routingSpec = new RoutingSpec(getName());

		// Load the property overrides
		routingSpec.properties = new Properties(System.getProperties());

		if (myConfig.connectUser != null && myConfig.connectUser.length() > 0)
		{
			routingSpec.properties.setProperty("username", myConfig.connectUser);
		}
		routingSpec.properties.setProperty("PROCNAME", myStatus.getName());

		if (myConfig.includeDelimiters)
		{
			if (myConfig.delimBefore != null
			 && myConfig.delimBefore.length() > 0)
			{
				routingSpec.properties.setProperty("ConsumerBefore",
					myConfig.delimBefore);
			}
			if (myConfig.delimAfter != null
			 && myConfig.delimAfter.length() > 0)
			{
				routingSpec.properties.setProperty("ConsumerAfter",
					myConfig.delimAfter);
			}
		}

		if (!myConfig.runDecodes)
			routingSpec.outputFormat = "raw";
		else
			routingSpec.outputFormat = myConfig.decodesOutputFormat;
		routingSpec.outputTimeZoneAbbr = myConfig.decodesOutputTimeZone;
		routingSpec.presentationGroupName = null;
		if (ignoreSensorLimits)
			routingSpec.properties.setProperty("nolimits", "true");

		// Order matters: each step writes into routingSpec.properties, and any step may throw and
		// abort the run.
		initConsumer();
		initSearchCriteria();
		initDataSource();
	}

	/**
	  Initialize the search criteria file.
	*/
	protected void initSearchCriteria()
		throws RetProcExecException
	{
		debug3("initSearchCriteria()");
		// The optional search criteria file sits beside the config and is named after the process,
		// for example "abc.sc".
		File scFile = new File(configFile.getParentFile(), 
			myStatus.getName() + ".sc");
		SearchCriteria sc = null;
		try
		{
			if (scFile.exists())
			{
				routingSpec.properties.setProperty("searchcrit", scFile.getPath());
				sc = new SearchCriteria(scFile);
			}
		}
		catch(Exception ex)
		{
			warning("Can't access file '" + scFile.getPath() + "': " + ex);
		}
		char whenToRunCode = myConfig.whenToRunCode;
		if (whenToRunCode == RetProcConfig.RunContinuously)
		{
			// Continuous: no since/until time is set.
		}
		else if (whenToRunCode == RetProcConfig.RunPeriodicMinute)
		{
			// Each window reaches 15 seconds past the previous run: an interval of 15 gives "now -
			// 15 minutes 15 seconds".
			routingSpec.sinceTime = 
				"now - " + myConfig.whenRunInterval + " minutes 15 seconds";
			routingSpec.untilTime = "now";
		}
		else if (whenToRunCode == RetProcConfig.RunInteractive)
		{
			// We'll put until=now if there's not already an until time in search criteria.
			if (sc == null || sc.getLrgsUntil() == null 
			 || sc.getLrgsUntil().length() == 0)
			{
				routingSpec.untilTime = "now";
			}
		}
		else if (whenToRunCode == RetProcConfig.RunPeriodicHour)
		{
			// Hourly windows overlap the previous run by 5 minutes: an interval of 1 gives "now -
			// 1 hours 5 minutes".
			routingSpec.sinceTime =
				"now - " + myConfig.whenRunInterval + " hours 5 minutes";
			routingSpec.untilTime = "now";
		}
	}

	/**
	  Initialize the data source from config.
	*/
	protected void initDataSource()
		throws RetProcExecException
	{
		debug3("initDataSource()");
		// Builds a hot-backup group whose members take consecutive indices in order primary,
		// backup1, backup2. If only backup1 is set, it becomes member 0.
		DataSource ds = new DataSource(myStatus.getName(), "hotbackupgroup");

		int i = 0;
		if (myConfig.primaryDataSource != null)
			ds.addGroupMember(i++, Database.getDb().dataSourceList.get(
				myConfig.primaryDataSource));
		if (myConfig.backup1DataSource != null)
			ds.addGroupMember(i++, Database.getDb().dataSourceList.get(
				myConfig.backup1DataSource));
		if (myConfig.backup2DataSource != null)
			ds.addGroupMember(i++, Database.getDb().dataSourceList.get(
				myConfig.backup2DataSource));

		// With no source configured, the run fails and the exception ends the run loop through
		// shutdown("ERROR-Exec").
		if (i == 0)
		{
			String s = "No data sources specified!";
			failure(s);
			myStatus.status = "ERROR-No-Input";
			throw new RetProcExecException(s);
		}

		routingSpec.dataSource = ds;
		// Sets a default of 1800 for lrgs.timeout only when no value is found, so a configured or
		// system value wins.
		String s = PropertiesUtil.getIgnoreCase(routingSpec.properties, 
			"lrgs.timeout");
		if (s == null || s.length() == 0)
			routingSpec.properties.setProperty("lrgs.timeout", "1800");
	}

	/**
	  Initialize consumer for writing to the specified output.
	*/
	protected void initConsumer()
		throws RetProcExecException
	{
		debug3("initConsumer()");
		String fn = myConfig.outputDirectory;
		// The directory is trimmed and joined to the template: " /out " and "x.txt" give
		// "/out/x.txt".
		if (fn != null && fn.trim().length() > 0)
			fn = fn.trim() + File.separator + myConfig.outputFilenameTemplate;
		else
			fn = myConfig.outputFilenameTemplate;

		char whereToPutCode = myConfig.whereToPutCode;
		if (whereToPutCode == RetProcConfig.OutputFilePerRun)
		{
			routingSpec.consumerType = "file";
			routingSpec.consumerArg = fn;
		}
		else if (whereToPutCode == RetProcConfig.OutputFilePerMsg)
		{
			routingSpec.consumerType = "directory";
			// Per-message output takes the raw directory, and the template, if any, is passed as
			// the "filename" property.
			routingSpec.consumerArg = myConfig.outputDirectory;
			if (myConfig.outputFilenameTemplate != null 
			 && myConfig.outputFilenameTemplate.trim().length() > 0)
				routingSpec.properties.setProperty("filename", myConfig.outputFilenameTemplate);
		}
		else if (whereToPutCode == RetProcConfig.OutputPipe)
		{
			routingSpec.consumerType = "pipe";
			routingSpec.consumerArg = myConfig.pipeCommand;
		}
		else if (whereToPutCode == RetProcConfig.OutputConsumer)
		{
			routingSpec.consumerType = myConfig.outputConsumerName;
			routingSpec.consumerArg = myConfig.consumerArg;
		}
		else if (whereToPutCode == RetProcConfig.OutputPeriodic)
		{
			// Same as OutputFilePerRun; RetProcRSThread.checkOutput reopens this file on myFileSchedule.
			routingSpec.consumerType = "file";
			routingSpec.consumerArg = fn;
		}
		else 
		{
			// An unrecognized code stops the run before any data source is set up.
			String s = "Unknown whereToPutCode '" + myConfig.whereToPutCode + "'";
			myStatus.status = "ERROR-Config-2";
			failure(s);
			throw new RetProcExecException(s);
		}
		if (myConfig.execCmdAfterFile && myConfig.cmdAfterFile != null
		 && myConfig.cmdAfterFile.trim().length() > 0)
			routingSpec.properties.setProperty("cmdAfterFile", myConfig.cmdAfterFile);
	}

	/**
	  Run the retrieval process. Initialze components, then call run().
	*/
	protected void execute()
		throws RetProcExecException
	{
		debug3("execute()");
		myStatus.status = "Run-Prep";
		myStatus.msgsThisRun = 0;

		// Records the next scheduled time before the run starts, so the status file shows it while
		// the run is in progress.
		if (myConfig.whenToRunCode == RetProcConfig.RunPeriodicHour 
		 || myConfig.whenToRunCode == RetProcConfig.RunPeriodicMinute)
			myStatus.nextRun = myDailySchedule.getNextRunTime();
		try { myStatus.writeToFile(); } 
		catch(IOException ex)
		{
			warning("Cannot update status file '" 
				+ myStatus.getFile().getPath() + "': " + ex);
		}

		initializeComponents();
		rsThread = new RetProcRSThread(this, routingSpec);
		rsThread.setValuesFromAdvancedTab(myConfig);
		rsThread.setSearchCriteriaNL(configFile, myStatus);
		rsThread.setStatusFile(null);
		myStatus.status = "Running";
		// run is called directly rather than start, so this thread blocks until the routing spec
		// finishes.
		rsThread.run();
		// A final copy picks up the counters accumulated since the last loopStart.
		rsThread.copyStatus();
		try { myStatus.writeToFile(); } 
		catch(IOException ex)
		{
			warning("Cannot update status file '" 
				+ myStatus.getFile().getPath() + "': " + ex);
		}
		rsThread.clear();

		// RunInteractive is one-shot: the process stops and removes itself from the run list.
		if (myConfig.whenToRunCode == RetProcConfig.RunInteractive)
		{
			shutdown("Done");
			RunList lst = RunList.instance();
			// The list is reloaded before the entry is removed, so the save starts from the
			// current list.
			lst.refresh();
			lst.remove(myStatus.getName());
			lst.save();
		}
		else if (myConfig.whenToRunCode == RetProcConfig.RunContinuously)
		{
			// A continuous run that returned is marked "Stopped", unless it ended with an error
			// status.
			if (myStatus.status.startsWith("ERR"))
				;
			else
				myStatus.status = "Stopped";
		}
	}

	/** @return the status for this retrieval process. */
	public RetProcStatus getStatus()
	{
		return myStatus;
	}

	public RetProcConfig getConfig()
	{
		return myConfig;
	}

	/**
	  Utility method to return a string summarizing a platform's
	  key information for logging purposes.
	  @param p the platform
	*/
	public String pidString(Platform p)
	{
		// Returns a single line of ID, site and transport ID, or a fixed text for null.
		StringBuffer sb = new StringBuffer();
		if (p == null)
			return "(null platform)";
		sb.append("PlatformID=" + p.getId());
		sb.append(", site=" + p.getSiteName());
		sb.append(", Transport ID=" + p.getPreferredTransportId());
		return sb.toString();
	}

	/**
	 * @return process name for Retrieval Thread
	 */
	public String getProcName()
	{
		// Falls back to "anon" if status has not been created yet.
		return myStatus != null ? myStatus.getName() : "anon";
	}

	/** Rolls over the hourly and daily counters and writes the status file. */
	private void updateStatus()
	{
		long nowms = System.currentTimeMillis();

		// Do any periodic maintenance of status here.
		long prvHour = (lastStatusUpdate / (60*60*1000L));
		// Both times are hours since the epoch. Moving from 13:59 to 14:00 shifts msgsThisHour
		// into msgsLastHour, and crossing a multiple of 24 such hours (UTC midnight) shifts
		// today's count into yesterday's.
		long nowHour = (nowms / (60*60*1000L));
		if (nowHour != prvHour)
		{
			myStatus.msgsLastHour = myStatus.msgsThisHour;
			myStatus.msgsThisHour = 0L;
			long prvDay = (prvHour / 24L);
			long nowDay = (nowHour / 24L);
			if (nowDay != prvDay)
			{
				myStatus.msgsYesterday = myStatus.msgsToday;
				myStatus.msgsToday = 0;
			}
		}

		lastStatusUpdate = nowms;

		try { myStatus.writeToFile(); } 
		catch(IOException ex)
		{
			warning("Cannot update status file '" 
				+ myStatus.getFile().getPath() + "': " + ex);
		}
	}

	/**
	 * Main Method to call directly to run only one retrieval process.
	 * @param argv command line parameters
	 */
	public static void main(String argv[])
	{
		cmdLineArgs.parseArgs(argv);

		DcsToolConfig tc = DcsToolConfig.instance();
		try
		{
			DecodesInterface.initDecodes(tc.getDecodesPropFile(), 
				tc.getUseEditDb());
		}
		catch(DecodesException ex)
		{
			Logger.instance().log(5, 
				"Error initializing DECODES database: " + ex);
			System.exit(1);
		}

		String procName = procNameArg.getValue();
		// Resolves the name: "abc" becomes "abc.proc" and, if it has no separator and no such file
		// exists, it is looked up under the retrieval process directory.
		if (!procName.endsWith(".proc"))
			procName += ".proc";
		if (procName.indexOf(File.separator) != -1
		 || new File(procName).exists())
			; // do nothing, just use value as is.
		else
			procName = tc.getRetProcDir() + File.separator + procName;
		
		RetProcExec retProcExec = null;
        try
		{
        	retProcExec = new RetProcExec(procName);
		}
		catch(IOException ex)
		{
			Logger.instance().log(5, 
				"Cannot create RetProc executive: " + ex);
			System.exit(1);
		}
		// Must be set before start, because run reads it when it builds the routing spec.
		retProcExec.ignoreSensorLimits = noLimitsArg.getValue();
		retProcExec.start();
	}
}
