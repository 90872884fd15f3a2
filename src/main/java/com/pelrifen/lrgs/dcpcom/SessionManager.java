package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.DasDcpComDbInterface;
import com.pelrifen.lrgs.dcpcom.db.DasDcpComDbReader;
import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;

import ilex.util.Logger;
import ilex.xml.XmlOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import lrgs.archive.MsgArchive;
import lrgs.common.DcpMsg;
import lrgs.db.LrgsDatabaseThread;
import lrgs.ldds.ExtBlockXmlParser;
import lrgs.lrgsmain.JavaLrgsStatusProvider;
import lrgs.lrgsmain.LrgsConfig;
import lrgs.lrgsmain.LrgsInputException;
import lrgs.lrgsmain.LrgsInputInterface;
import lrgs.lrgsmain.LrgsMain;

/**
 * The SessionManager organizes a collection of PlatformSession tasks that run DCP data 
 * collection sessions using a pool of threads. This class also functions as a LRGS DataSource,
 * which means it passes DCP messages to the Archive system.<p>
 * Sessions whose priority is &gt;= 0 are run using a thread-pool, whose size is
 * controlled by the 'numDcpPollThreads' config property.<br>
 * Sessions whose priority is &lt; 0 get their own thread and do not run in the thread-pool.<br>
 * Sessions on an exclusive device cannot run at the same time as other sessions with the
 * same device name; they wait until the device is free.<p>
 * All sessions go through a single PriorityQueue.
 */
public class SessionManager
       extends Thread
       implements LrgsInputInterface
{
	/** Static instance */
	private static SessionManager _instance;

	/** All sessions go thru the queue. */
	private SessionQueue sessionQueue = new SessionQueue();

	/**
	 * Set by shutdownLrgsInput(); run() checks it every 100 ms and then stops the scheduler.
	 */
	private volatile boolean _shutdown = false;
	/**
	 * Guards start(), because a Thread may be started only once; a second call would throw
	 * IllegalThreadStateException.
	 */
	private boolean _started = false;
	/**
	 * When false the run loop keeps polling but starts nothing, so sessions pile up in the queue.
	 */
	private volatile boolean _enabled = false;
	
	public final static String module = "DcpSession";

	/** Sessions with priority >= 0 run using the thread pool. */
	private ArrayList<PlatformSession> runningFromQ = new ArrayList<PlatformSession>();

	/** Sessions with priority < 0 get their own dedicated thread. */
	private ArrayList<PlatformSession> runningDedicated =
		new ArrayList<PlatformSession>();

	/**
	 * Stays -1 until run() gets an id from the LRGS database thread; messages saved before that
	 * carry -1.
	 */
	private int dataSourceId = -1, slot = 0;
	private GlobalProperties globalProperties = GlobalProperties.instance();
	private LrgsMain lrgsMain = null;
	private MsgArchive msgArchive = null;
	private JavaLrgsStatusProvider statusProvider = null;
	private DasDcpComDbInterface dcpComDb = null;
	private SessionScheduler sessionScheduler = null;
	private ArrayList<ListenSocket> listenSockets = new ArrayList<ListenSocket>();
	private SessionFileMonitor sessionFileMonitor = null;
	private int numRun = 0;


	/**
	 * Each construction replaces the static instance, so instance() returns the most recently
	 * built manager.
	 */
	public SessionManager(LrgsMain lrgsMain, MsgArchive msgArchive, 
		JavaLrgsStatusProvider statusProvider)
	{
		super();
		this.lrgsMain = lrgsMain;
		this.msgArchive = msgArchive;
		this.statusProvider = statusProvider;
		_instance = this;
	}

	/** @return static instance */
	public static SessionManager instance()
	{
		return _instance;
	}

	/**
	 * Called by other parts of the system to enqueue a session for running.
	 * 
	 * @param session The data collection session to run.
	 */
	public synchronized void runSession(PlatformSession session)
	{
		// Set before any early return so the session can always report back through sessionDone().
		session.setSessionManager(this);
		PlatformSessionConfig config = session.getPlatformSessionConfig();
		if (config == null)
		{
			Logger.instance().warning(module + " Cannot run session with no config!");
			return;
		}
		PlatformRef platformRef = config.getPlatformRef();
		DeviceConfig deviceConfig = null;
		if (platformRef != null)
			deviceConfig = platformRef.getDeviceConfig();

		Logger.instance().debug2(module + ".runSession: " + config.getSessionName() + " setting state to Ready");
		session.setSessionState(SessionState.Ready);

		// If this is an exclusive device, and some other job is running with the
		// same device name, then set this job's state to 'Waiting'
		if (deviceConfig != null && deviceConfig.isExclusive())
		{
			// Counts running sessions and queued Ready ones; queued Waiting sessions do not block
			// a newcomer.
			ArrayList<PlatformSession> combined = new ArrayList<PlatformSession>();
			combined.addAll(runningFromQ);
			combined.addAll(runningDedicated);
			for(PlatformSession ps : sessionQueue)
				if (ps.getSessionState() == SessionState.Ready)
					combined.add(ps);
			String pDevice = deviceConfig.getDeviceName();
			for(PlatformSession s : combined)
			{
				// A session without a platform ref or device config has no device name to match.
				String dcName = deviceName(s);
				if (pDevice.equalsIgnoreCase(dcName))
				{
					Logger.instance().info(module + " Session '" 
						+ config.getSessionName() 
						+ "' waiting for exclusive device '" 
						+ dcName + "'");
					session.setSessionState(SessionState.Waiting);
					break;
				}
			}
		}
		session.setEnqueued(new Date());

		Logger.instance().debug2(module + " Queing session '"
			+ session.getName() + "' to run.");
		// Ordering comes from PlatformSession's natural order; if add throws, the session is
		// logged and dropped.
		try { sessionQueue.add(session); }
		catch(Exception ex) {
			Logger.instance().failure(module + "Error while queing session '"
				+ session.getName() + "' to run. " + ex.getMessage());
		}
	}

	/**
	 * Called by the SessionScheduler thread to determine if a scheduled
	 * activity may be run, i.e. if no session for the same schedule entry
	 * is already running.
     * @param sched the schedule entry
     * @return true or false
     */
	public synchronized boolean isRunnable(ScheduleEntry sched)
	{
		// Starts whatever can start first, so the running lists are current before they are
		// searched.
		checkQueue();
		// Only the list matching the priority sign is searched; a queued copy of the same entry
		// does not count.
		ArrayList<PlatformSession> checkArray = sched.getPriority() < 0 ?
			runningDedicated : runningFromQ;
		for(PlatformSession ps : checkArray)
		{
			ScheduleEntry schedRunning = ps.getPlatformSessionConfig().getScheduleEntry();
			if (schedRunning != null)
				try
				{
					if (schedRunning.getScheduleEntryName().compareToIgnoreCase(
							sched.getScheduleEntryName()) == 0)
					{
						Logger.instance().debug3("ScheduleEntry '" +
							sched.getScheduleEntryName() + "' already running.");
						return false;
					}
				}
				catch(Exception ex)
				{Logger.instance().warning("Unexpected error. " + ex.getMessage());}
		}
		Logger.instance().debug3("No other instance of ScheduleEntry '" +
			sched.getScheduleEntryName() + "' running at this time .");
		return true;
	}

	/**
	 * Thread main starts the scheduler and then repeatedly starts sessions
	 * from the queue until shut down.
	 */
	public void run()
	{
		// Gives the rest of the LRGS five seconds to come up before sessions start.
		try { sleep(5000L);} catch(InterruptedException ex) {}
		Logger.instance().debug2(module + " starting.");

		// dcpComDb is null here if initLrgsInput() skipped or failed to open the database.
		sessionScheduler = new SessionScheduler(dcpComDb, this);

		if (lrgsMain != null)
		{
			LrgsDatabaseThread ldt = lrgsMain.getDbThread();
			if (ldt != null)
				dataSourceId = ldt.getDataSourceId("DCP_SESSION_MGR", "DCP Session Mgr");
		}
		
		sessionScheduler.start();
		if (sessionFileMonitor != null)
			sessionFileMonitor.startMonitor();
		
		while(!_shutdown)
		{
			if (_enabled)
				checkQueue();
			try { sleep(100L);} catch(InterruptedException ex) {}
		}

		sessionScheduler.shutdown();
		if (sessionFileMonitor != null)
			sessionFileMonitor.shutdown();

		Logger.instance().debug2(module + " shutdown.");
	}

	/**
	 * If there's anything in the queue and we have a free thread, start it.
	 */
	private synchronized void checkQueue()
	{
		// Stops at the first non-Ready session on top that cannot take its device, so such a
		// session holds back every session behind it.
		while (sessionQueue.size() > 0)
		{
			PlatformSession ps = sessionQueue.peek();
			Logger.instance().debug3("Session at queue top is '" + ps.getName()
				+ "' state=" + ps.getSessionState().toString());
			if (ps.getSessionState() != SessionState.Ready)
			{
				if (ps.getSessionState() != SessionState.Waiting || !takeDevice(ps))
					return;
			}
			PlatformSessionConfig cfg = ps.getPlatformSessionConfig();

			// Dedicated sessions start no matter how many pool sessions are running.
			if (cfg.getPriority() < 0)
				// negative priorities get their own thread.
				startSession(sessionQueue.poll(), true);

			else if (runningFromQ.size() < globalProperties.getNumDcpPollThreads())
				startSession(sessionQueue.poll(), false);

			else
				// Return only when no available threads remaining.
				break;
		}
	}

	/** @return the device name of the session, or null if it has no platform ref or device config. */
	private static String deviceName(PlatformSession ps)
	{
		PlatformRef pr = ps.getPlatformSessionConfig().getPlatformRef();
		DeviceConfig dc = pr == null ? null : pr.getDeviceConfig();
		return dc == null ? null : dc.getDeviceName();
	}

	/**
	 * Readies a Waiting session when no running session holds its device, moving any
	 * queued Ready session for that device back to Waiting.
	 * @return true if the session was readied
	 */
	private boolean takeDevice(PlatformSession waiting)
	{
		String dev = deviceName(waiting);
		if (dev == null)
			return false;
		ArrayList<PlatformSession> running = new ArrayList<PlatformSession>(runningFromQ);
		running.addAll(runningDedicated);
		for(PlatformSession ps : running)
			if (dev.equalsIgnoreCase(deviceName(ps)))
				return false;
		for(PlatformSession ps : sessionQueue)
			if (ps != waiting && ps.getSessionState() == SessionState.Ready
			 && dev.equalsIgnoreCase(deviceName(ps)))
				ps.setSessionState(SessionState.Waiting);
		waiting.setSessionState(SessionState.Ready);
		return true;
	}

	private void startSession(PlatformSession ps, boolean dedicated)
	{
		// Every session gets a new thread; the pool size only caps how many shared sessions run at
		// once.
		Thread t = new Thread(ps);
		if (dedicated)
		{
			Logger.instance().debug2(module + " Starting dedicated session");
			// Listed before the thread starts, so sessionDone() always finds it to remove.
			runningDedicated.add(ps);
		}
		else
		{
			Logger.instance().debug2(module + " Starting shared-thread session");
			runningFromQ.add(ps);
		}
		ps.setRunStarted(new Date());
		t.start();
		numRun++;
	}

	public synchronized void sessionDone(PlatformSession s)
	{
		s.setRunStopped(new Date());
		// A session sits in only one list, so the shared list is tried only if the dedicated one
		// lacked it.
		if (!runningDedicated.remove(s))
			runningFromQ.remove(s);
		PlatformSessionConfig cfg = s.getPlatformSessionConfig();
		ScheduleEntry se = cfg.getScheduleEntry();
		// Without a platform ref no stats are saved and no waiting session is readied.
		if (cfg.getPlatformRef() == null)
			return;
		DeviceConfig dc = cfg.getPlatformRef().getDeviceConfig();
		
		// Save statistics of the finished session.
		dcpComDb.saveStats( cfg.getPlatformStats() );

		if (!cfg.islisteningSocket())
		{
			// If a session with the same device name as this one is waiting, ready it 
			// so it can execute as soon as the thread picks up the elements in queue.
			if (dc != null && dc.isExclusive())
			{
				PlatformSession readied = null;
				// Readies just the first waiting session for this device, so the exclusive device
				// passes to one session at a time.
				for(PlatformSession ps : sessionQueue)
					if (ps.getSessionState() == SessionState.Waiting)
					{
						DeviceConfig pssDeviceConf = ps.getPlatformSessionConfig().
							getPlatformRef().getDeviceConfig();
						if (dc.getDeviceName().equalsIgnoreCase(pssDeviceConf.getDeviceName()))
						{
							readied = ps;
							break;
						}
					}
				if (readied != null)
					readied.setSessionState(SessionState.Ready);
			}
				
			// One-time entries are disabled and saved so the scheduler will not run them again,
			// unless the session asked to keep them.
			if (se != null && se.getOneTimeOnly() && !s.isKeepEnabled())
			{
				se.setEnabled(false);
				dcpComDb.saveScheduleEntry(se);
			}
		}
	}

	///////////////// LRGS INPUT INTERFACE /////////////////
	//////////////////////////////////////////////////////////

	@Override
	public void enableLrgsInput(boolean enabled) 
	{
		this._enabled = enabled;
		// Disabling later only pauses queue checks; the thread keeps running.
		if (enabled && !_started)
		{
			_started = true;
			start();
		}
	}

	@Override
	public int getDataSourceId() 
	{
		return dataSourceId;
	}

	@Override
	public String getBER() 
	{
		return null;
	}

	@Override
	public String getGroup() 
	{
		return null;
	}

	@Override
	public String getInputName() 
	{
		return "DCP_SESSION_MGR";
	}

	@Override
	public int getSlot() 
	{
		return slot;
	}

	@Override
	public int getStatusCode() 
	{
		return 5;
	}

	@Override
	public String getStatus() 
	{
		return "Queued=" + sessionQueue.size() + ",numRun=" + numRun;
	}

	@Override
	public int getType() 
	{
		return 17;
	}

	@Override
	public boolean getsAPRMessages() 
	{
		return false;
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
	public void initLrgsInput() throws LrgsInputException 
	{
		LrgsConfig config = LrgsConfig.instance();
		// With the DCP interface off, dcpComDb stays null.
		if (!config.enableDcpInterface)
			return;

		try
		{
			// A non-blank session config directory selects the property-file store over the
			// database.
			if (config.sessionCfgDir != null && config.sessionCfgDir.trim().length() > 0)
			{
				dcpComDb = new DasDcpComDbPropFile();
				// Session props files dropped in the same directory run once, then go to the done
				// directory.
				if (config.sessionDoneDir != null && config.sessionDoneDir.trim().length() > 0)
					sessionFileMonitor = new SessionFileMonitor(this);
			}
			else
				dcpComDb = new DasDcpComDbReader();
		}
		catch(Exception ex)
		{
			// A failure is logged, not thrown, and leaves dcpComDb null.
			Logger.instance().warning(module + " Cannot instantiate DB connection: " + ex);
			dcpComDb = null;
		}
		
		if (config.storeXmitRecords)
		{
		}

	}

	@Override
	public void setSlot(int slot) 
	{
		this.slot = slot;
	}

	@Override
	public synchronized void shutdownLrgsInput() 
	{
		// Running sessions are told to stop and the listen sockets closed; queued ones are never
		// started because the loop ends.
		for(PlatformSession s : runningDedicated)
			s.shutdown();
		for(PlatformSession s : runningFromQ)
			s.shutdown();
		for(ListenSocket ls : listenSockets)
			ls.shutdown();
		_shutdown = true;
	}
	//////////////////////////////////////////////////////////

	public SessionQueue getSessionQueue()
	{
		return sessionQueue;
	}

	/**
	 * Called by sessions to save a DCP message.
	 * @param msg the message to archive, or to dump to stdout when there is no LRGS
	 */
	public void saveMsg(DcpMsg msg)
	{
		Logger.instance().debug1(module + " saveMsg");
		msg.setDataSourceId(dataSourceId); 
		// With no LRGS the message is written as XML to standard output instead of archived.
		if (lrgsMain != null)
			lrgsMain.msgArchive.archiveMsg(msg, this);
		else
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ExtBlockXmlParser x = new ExtBlockXmlParser(0);
			XmlOutputStream xos = new XmlOutputStream(baos, "DcpMsg");
			try { x.addMsg(xos, msg, "MsgDump"); }
			catch(IOException ex) { ex.printStackTrace(); }
			// Decodes with the platform default charset.
			System.out.println(new String(baos.toByteArray()));
		}			
	}

	public ArrayList<ListenSocket> getListenSockets()
	{
		return listenSockets;
	}

	public void setListenSockets(ArrayList<ListenSocket> listenSockets)
	{
		this.listenSockets = listenSockets;
	}

	// The following logging methods are provided to give sub-objects a
	// prefix to their logging statements.
	public void debug(String msg)
	{
		Logger.instance().debug1(module + " " + msg);
	}
	public void info(String msg)
	{
		Logger.instance().info(module + " " + msg);
	}
	public void warning(String msg)
	{
		Logger.instance().warning(module + " " + msg);
	}

	public DasDcpComDbInterface getDcpComDb()
	{
		return dcpComDb;
	}
}
