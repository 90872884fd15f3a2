package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.DasDcpComDbInterface;
import com.pelrifen.lrgs.dcpcom.db.OperationList;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.PlatformStats;
import com.pelrifen.lrgs.dcpcom.db.QueuedOperation;
import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;
import com.pelrifen.ssp.SspBadOpcodeException;
import com.pelrifen.ssp.SspConnection;
import com.pelrifen.ssp.SspController;
import com.pelrifen.ssp.SspException;
import com.pelrifen.ssp.SspGetCurrentData;
import com.pelrifen.ssp.SspGetDataSince;
import com.pelrifen.ssp.SspOperation;
import com.pelrifen.ssp.SspTimeoutException;

import ilex.util.EnvExpander;
import ilex.util.IDateFormat;
import ilex.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import lrgs.common.DcpMsg;

/**
 * Session protocol that executes the queued operations of a platform session
 * over an SSP connection built on the session device's streams.
 */

public class SspSession implements SessionProtocol, SspController 
{
	private SspConnection conn = null;
	private PlatformSession session = null;
	private PlatformSessionConfig cfg = null;
	private PlatformRef platRef = null;
	private PlatformStats platStats = null;
	/**
	 * Formats since/until for session log lines only; doSession sets its zone to UTC before any
	 * use.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");

	public SspSession() 
	{
	}

	@Override
	public void doSession(PlatformSession session) throws ProtocolFailure, AuthenticationFailure {

		this.session = session;
		this.cfg = session.getPlatformSessionConfig();
		this.platRef = cfg.getPlatformRef();
		this.platStats = cfg.getPlatformStats();
		
		// Set the date format to UTC.
		this.sdf.setTimeZone (TimeZone.getTimeZone ("UTC"));

		// The connection is set up before the empty-list check, so a device failure becomes a
		// ProtocolFailure even when there is nothing to run.
		initializeConnection();
		
		if (cfg.getQueuedOperations().size() == 0){
			session.warning("No operations to execute in session!");
			conn.closeCapture();
			return;
		}

		ArrayList<SspOperation> sspOps = new ArrayList<SspOperation>();

		//Convert Queued Operations to SspOperations.
		for (QueuedOperation qop : cfg.getQueuedOperations()) {
			
			QueuedOperationType qType = QueuedOperationType.fromString(qop.getOpType());
			
			if (qType == null) {
				session.warning("Invalid queued operation type '" + qop.getOpType() + "' -- ignored.");
				continue;
			}
			else {
				switch (qType) {
				
				case PollLatest: {
					
					SspGetDataSince op = getSspDataSince(qop.getProperty("since"));
					// Overlap is in seconds and moves the start earlier, so the first messages are
					// fetched again. For example, since 12:00:00 with overlap 30 gives 11:59:30. A
					// negative value moves the start later.
					int sspOverlap = 30;
					String sspOverlapProp = qop.getProperty("overlap");
					if (sspOverlapProp != null) {
						try {
							sspOverlap = Integer.parseInt(sspOverlapProp);
						} catch (NumberFormatException nfe) {
							session.warning("Unable to parse overlap value defaulting to 30 seconds");
							sspOverlap = 30;
						}
					}
					op.setSince(new Date(op.getSince().getTime() - (1000L * sspOverlap)));
					// Until is taken when the list is built, not when the operation runs.
					op.setUntil(new Date());
					sspOps.add(op);
					break;
				}
				case PollTimeRange: {
					
					// A 'since' property overrides the platform's last collection time. An
					// unparsable 'until' is logged to the global logger, not to the session, and
					// the poll runs up to now.
					SspGetDataSince lastHourOp = getSspDataSince(qop.getProperty("since"));
					Date pollUntil = new Date();
					String untilProp = qop.getProperty("until");
					if (untilProp != null) {
						pollUntil = IDateFormat.parse(untilProp);
						if (pollUntil == null) {
							Logger.instance().warning(
									"Invalid until time prop '" + untilProp + "' -- defaulting to right now");
							pollUntil = new Date();
						}
					}
					lastHourOp.setUntil(pollUntil);
					sspOps.add(lastHourOp);
					break;
				}
				case ImplicitPollCurrent: {
					
					SspGetCurrentData op = new SspGetCurrentData();
					op.setImplicitDataFromLogger(true);
					sspOps.add(op);
					break;
				}
				// Types the SSP protocol cannot run are skipped, and the rest of the list still
				// runs.
				default:
					session.warning("Queued Operation '" + qType.toString()
							+ "' not supported by SSP protocol -- skipped.");
					break;
				}
			}
		}

		/**
		 * Execute the SspOperations in order. Current-data operations that use
		 * implicit data from the logger get the session config and database first.
		 * A bad opcode skips to the next operation; any other failure aborts the session.
		 */
		for (SspOperation op: sspOps){
			try {
				// Write to 'sessionLog'
				if (op instanceof SspGetDataSince) {

					SspGetDataSince poll = (SspGetDataSince) op;
					Date since = poll.getSince();
					Date until = poll.getUntil();
					String sinceUntilStr = "since " + sdf.format(since) + " UTC";
					sinceUntilStr += ", until " + (until == null ? "null" : sdf.format(until) + " UTC");
					session.info("Retrieving data " + sinceUntilStr);
				}
				// Set sensor config info as implicit data in poll op.
				if (op instanceof SspGetCurrentData) {
					SspGetCurrentData poll = (SspGetCurrentData) op;
					if (poll.isImplicitDataFromLogger()) {
						poll.setCfg(cfg);
						poll.setDcpComDb(session.getSessionManager().getDcpComDb());
					} else
						session.info("Receiving  current data from " + platRef.getPlatformRefName());
				}
				//All queued Ops get executed here:
				op.execute(this);
				
				//Schedule a catch-up poll if an error occurred while polling
				if (op instanceof SspGetDataSince) {
					SspGetDataSince poll = (SspGetDataSince) op;
					if (poll.isErrorWhileSspPoll()) {
						createScheduleEntry(poll);
						session.setKeepEnabled(true);
					}
				}				
			} catch (SspBadOpcodeException e) {
				session.warning(op.getName() + ": " + e.getMessage());
			} catch (SspTimeoutException e) {
				session.failure(op.getName() + ": " + e.getMessage());
				session.failure("SSP Session Aborted.");
				break;
			} catch (IOException e) {
				session.failure(op.getName() + ": " + e.getMessage());
				session.failure("SSP Session Aborted.");
				break;
			} catch (AuthenticationFailure e) {
				e.printStackTrace();
				String msg = getName() + ".authentication: " + e.toString();
				session.failure(msg);
				session.failure("SSP Session Aborted.");
				// Rethrowing leaves doSession before closeCapture below, so capture is closed here.
				// The other failures break the loop and still reach it.
				conn.closeCapture();
				throw new AuthenticationFailure(msg);
			} catch (SspException e) {
				e.printStackTrace();
				session.failure("Unexpected Error: " + op.getName() + ": " + e.getMessage());
				session.failure("SSP Session Aborted.");
				break;
			}
		}
		
		// This is reached after a normal finish and after any break, but not on the early return
		// above.
		conn.closeCapture();
	}

	/**
	 * Create a data-since poll operation. The start time is the given since
	 * property, else the platform's last data collection time, else 48 hours ago.
	 * @param since the 'since' property, may be null or empty
	 * @return the poll operation, with the platform's maxPollTime applied if set.
	 */
	public SspGetDataSince getSspDataSince(String since)
	{
		// If the since property is given but does not parse, sspLast becomes null. The poll then
		// falls back to 48 hours, not to the last collection time.
		Date sspLast = platStats.getLastDataCollection();
		if (since != null && (since.trim().length() > 0)){
			session.debug("since property is '" + since + "'");
			sspLast = IDateFormat.parse(since);
		}
		if (sspLast == null) {
			Logger.instance().warning("No lastDataCollection time -- defaulting to last 48 hours");
			sspLast = IDateFormat.parse("now - 48 hours");
		}
		SspGetDataSince op = new SspGetDataSince(sspLast);
		String maxPollTime = platRef.getProperty("maxPollTime");
		if (maxPollTime != null && maxPollTime.length() > 0){
			try {
				// An unparsable maxPollTime is only printed, and the operation keeps its own
				// default.
				op.setMaxPollTime(Integer.parseInt(maxPollTime));
			}
			catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return op;
	}

	public void initializeConnection() throws ProtocolFailure {
		try {
			InputStream in = session.getDevice().getInputStream();
			OutputStream out = session.getDevice().getOutputStream();
			conn = new SspConnection(in, out);

			// If the property sspCapture=<filename> is specified, then
			// the connection will dump all
			// messages sent and received to the specified capture file.
			// If present, the filename can use environment variables
			// as well as these special
			// built-in substitutions:
			// $STATIONNAME -- insert station name for this platform
			// $STATIONID -- insert station ID for this platform
			// $DATETIME -- insert date/time of connection
			String s = cfg.getProperty("sspCapture");
			// Capture is on only when sspCapture is present. $STATIONNAME, $STATIONID and
			// $DATETIME are filled from the platform and the session start time.
			if (s != null) {
				Properties props = new Properties();
				props.setProperty("STATIONNAME", platRef.getPlatformRefName());
				props.setProperty("STATIONID", platRef.getMediumId());
				props.setProperty("DATETIME", session.getSessionDateFormat().format(session.getRunStarted()));
				s = EnvExpander.expand(s, props);
				conn.setCaptureStream(s);
			}

			String tz = null;
			if (platRef != null)
				tz = platRef.getTimeZone();
			// A missing or empty platform time zone means UTC.
			if (tz == null || tz.length() == 0)
				tz = "UTC";
			conn.setTimeZone(TimeZone.getTimeZone(tz));

			// The 'sspSource' property specifies the source name for
			// SSP. Default is "TEMPEST".
			s = cfg.getProperty("sspSource");
			if (s == null || s.length() == 0) {
				s = "TEMPEST";
			}
			conn.setSource(s);

			// The 'sspDest' property specifies the destination name
			// for SSP. Default is "*".
			s = cfg.getProperty("sspDest");
			if (s == null || s.length() == 0) {
				s = "*";
			}
			conn.setDest(s);

			// This is the timeout for SSP, default is 30. For SSP over
			// TCP Callout, it also
			// sets the socket timeout as well.
			s = cfg.getProperty("sspTimeout");
			int sspTimeoutSec = 30;
			if (s != null && s.length() > 0) {
				try {
					sspTimeoutSec = Integer.parseInt(s);
				} catch (NumberFormatException nfe) {
					// The bad value is reported as a failure, but the connection still uses 30
					// seconds.
					session.failure("Invalid 'sspTimeout' property '" + s + "' -- default to 30sec.");
				}
			}
			// The same seconds value drives both limits: 30 gives 30000 ms for SSP and a 30000 ms
			// socket read timeout on call-out sockets.
			conn.setTimeout(1000L * sspTimeoutSec);
			if (session.getDevice() instanceof TcpCallOutSocket) {
				Logger.instance().debug3("Setting socket timeout to '" + sspTimeoutSec + " secs'.");
				((TcpCallOutSocket) session.getDevice()).getSocket().setSoTimeout(1000 * sspTimeoutSec);
			}

		} catch (SocketException e) {
			String msg = getName() + ".initializeConnection: " + e.toString();
			session.failure(msg);
			e.printStackTrace();
			throw new ProtocolFailure(msg);
		} catch (DeviceFailure e) {
			e.printStackTrace();
			String msg = getName() + ".initializeConnection: " + e.toString();
			session.failure(msg);
			throw new ProtocolFailure(msg);
		}
	}

	/**
	 * A callback from various SspOperations to pass back a message for this
	 * session to archive.
	 */
	@Override
	public void acceptDcpMsg(DcpMsg msg, Date goes_tc) {
		
		session.info("Archiving message for " + msg.getDcpAddress());
		session.getSessionManager().saveMsg(msg);
		Date now = new Date();

		// Use the 'now' time if the message time tag is missing or in the future.
		if (goes_tc == null || goes_tc.after(now))
			goes_tc = now;

		// Stats are fetched from the config if this callback arrives while platStats is still
		// null.
		if (platStats == null) {
			platStats = cfg.getPlatformStats();
		}
		// Set the last message received time to the timetag of the msg.
		platStats.setLastDataCollection(goes_tc);
		// keep records of failure codes
		platStats.addCode(msg.getFailureCode());
	}

	// Implemented required method of SspController interface.
	public SspConnection getConnection() {
		return conn;
	}

	private void createScheduleEntry(SspGetDataSince op) {
		DasDcpComDbInterface dcpcomDb = session.getSessionManager().getDcpComDb();
		// One catch-up entry is kept per platform, named "CatchUp-<platform name>". Later errors
		// rewrite it instead of adding more.
		ScheduleEntry catchUpEntry = dcpcomDb.getSchedEntryByName("CatchUp-" + platRef.getPlatformRefName());
		Date createDate = new Date();
		
		if (catchUpEntry != null) {
			catchUpEntry.setInterval(null);
			catchUpEntry.setPriority(100);
			catchUpEntry.setDedicatedThread(false);
			catchUpEntry.setOneTimeOnly(true);
			catchUpEntry.setEnabled(true);
			catchUpEntry.setLastModified(new Date(createDate.getTime()));
			// First run is five minutes after creation. For example, created at 10:58 gives a
			// first run at 11:03, with setMinutes rolling over the hour.
			createDate.setMinutes(createDate.getMinutes() + 5);
			catchUpEntry.setFirstRun(createDate);
			catchUpEntry.setOperationList(getOperationList(op));
		
			dcpcomDb.saveScheduleEntry(catchUpEntry);
			Logger.instance().debug1("SUCCESSFULL - Created Catchup Schedule Entry for : " + platRef.getPlatformRefName());
		}
		else {
			catchUpEntry = new ScheduleEntry("CatchUp-" + platRef.getPlatformRefName());
			catchUpEntry.setScheduleEntryId(0);
			catchUpEntry.setInterval(null);
			catchUpEntry.setPriority(100);
			// Only a new entry takes the platform list of the schedule entry now running. A reused
			// entry keeps its own list.
			catchUpEntry.setPlatformList(session.getPlatformSessionConfig().getScheduleEntry().getPlatformList());
			catchUpEntry.setDedicatedThread(false);
			catchUpEntry.setOneTimeOnly(true);
			catchUpEntry.setEnabled(true);
			catchUpEntry.setOperationList(getOperationList(op));
			catchUpEntry.setLastModified(new Date(createDate.getTime()));
			createDate.setMinutes(createDate.getMinutes() + 5);
			catchUpEntry.setFirstRun(createDate);
			
			dcpcomDb.saveScheduleEntry(catchUpEntry);
			Logger.instance().debug1("Created Catchup Schedule Entry for : " + platRef.getPlatformRefName());			
		}
	}

	public OperationList getOperationList(SspGetDataSince op) {
		
		OperationList ol = session.getSessionManager().getDcpComDb()
				.getOperationListbyName("CatchUp-" + platRef.getPlatformRefName() + "-PollTimeRange");
		
		if(ol == null) {
			ol = new OperationList();
			ol.setOperationListName("CatchUp-" + platRef.getPlatformRefName() + "-PollTimeRange");
			ol.setOperationListId(0);
		}
		// A reused list is emptied so it holds exactly the one PollTimeRange operation added
		// below.
		ol.getQueuedOperations().clear();
		ol.getQueuedOperationEntries().clear();

		QueuedOperation newQop = new QueuedOperation();
		newQop.setOpType(QueuedOperationType.PollTimeRange.toString());
		// Resumes from the last time tag received, if any, so data already archived is not
		// requested again. Without one, it resumes from the poll's start.
		if (op.getLastTimeTag() != null)
			newQop.setProperty("since", IDateFormat.toString(op.getLastTimeTag(), false));
		else
			newQop.setProperty("since", IDateFormat.toString(op.getSince(), false));
		newQop.setProperty("until", IDateFormat.toString(op.getPollUntil(), false));
		ol.addQueuedOperation(newQop);

		ol.setLastModified(new Date());
		// The list is saved before the schedule entry that refers to it.
		session.getSessionManager().getDcpComDb().saveOperationList(ol);
		return ol;
	}

	/**
	 * @return The name of this protocol client.
	 */
	@Override
	public String getName() {
		return "SspSession";
	}
}
