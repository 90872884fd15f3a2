/*
 * Runs one test session end to end. It parses host and port options, adjusts the LRGS
 * configuration, tries to load the DECODES database and starts a session manager's LRGS input. It
 * then builds one enabled platform with a call-out socket device config, an operation list holding
 * one get-parameter request, and a one-time schedule entry. These feed a PlatformSessionConfig and
 * a PlatformSession, which is marked Ready and handed to the manager. Fixed sleeps separate
 * startup, a one-minute run and shutdown before the process exits.
 */
package com.pelrifen.lrgs.dcpcom.uni_test;

import com.pelrifen.lrgs.dcpcom.ConnectType;
import com.pelrifen.lrgs.dcpcom.PlatformSession;
import com.pelrifen.lrgs.dcpcom.PlatformSessionConfig;
import com.pelrifen.lrgs.dcpcom.QueuedOperationType;
import com.pelrifen.lrgs.dcpcom.SessionManager;
import com.pelrifen.lrgs.dcpcom.SessionState;
import com.pelrifen.lrgs.dcpcom.db.DeviceConfig;
import com.pelrifen.lrgs.dcpcom.db.OperationList;
import com.pelrifen.lrgs.dcpcom.db.PlatformList;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.PlatformStats;
import com.pelrifen.lrgs.dcpcom.db.QueuedOperation;
import com.pelrifen.lrgs.dcpcom.db.ScheduleEntry;

import decodes.db.Database;
import decodes.util.CmdLineArgs;
import decodes.util.DecodesException;

import ilex.cmdline.IntegerToken;
import ilex.cmdline.StringToken;
import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.util.Date;

import lrgs.gui.DecodesInterface;
import lrgs.lrgsmain.LrgsConfig;

public class TestIridiumMtMsg extends Thread
{
	public static void main(String[] args)
	throws Exception
	{
		System.out.println("Started!!!!!!!!!!");
		CmdLineArgs cmdLineArgs = new CmdLineArgs(false, "sesmgr.log");
		// The host defaults to the local loopback address when no -h option is given, and the port
		// below defaults to 16000.
		StringToken hostArg = new StringToken("h", "host", "", 
			16, "127.0.0.1");
		cmdLineArgs.addToken(hostArg);
		IntegerToken portArg = new IntegerToken("p", 
			"port-number", "", 
			16, 16000);
		cmdLineArgs.addToken(portArg);
		cmdLineArgs.parseArgs(args);

		// The shared LRGS configuration is changed before any session manager exists: the DCP
		// interface is on, transmit record storage is off and there is no database URL.
		final LrgsConfig cfg = LrgsConfig.instance();
		cfg.enableDcpInterface = true;
		cfg.storeXmitRecords = false;
		cfg.dbUrl = null;
		cfg.setMiscProp("loadDecodes", "true");
		// Initialize the DECODES database.
		try
		{
			DecodesInterface.initDecodes(
				EnvExpander.expand("$DECODES_INSTALL_DIR/decodes.properties"), 
				true);
			DecodesInterface.initializeForDecoding();
		}
		catch (DecodesException ex)
		{
			Logger.instance().info("lrgs Cannot initialize DECODES DB " +
				"-- assuming not installed (" + ex + ")");
			// A DECODES load failure is not fatal here; the database is cleared and the test
			// carries on.
			Database.setDb(null);
		}
		
		
		final SessionManager sessionManager = new SessionManager(null,null,null);
		sessionManager.initLrgsInput();
		sessionManager.enableLrgsInput(true);
		
		
		// Give the session manager time to start up.
		
		try
		{
			// This is a fixed five-second pause, and nothing checks that startup actually
			// finished.
			sleep(5000L);
		}
		catch (InterruptedException ex){}
		
		
		
		
		
		
		// Platform setup
		
		PlatformRef iridiumPlatform = new PlatformRef("Test-Platform", "300234010100990", "iridium");
		iridiumPlatform.setAuthenticationType("Implicit");
		iridiumPlatform.setProtocol("IridiumMobileTerminated");
		iridiumPlatform.setPriority(100);
		iridiumPlatform.setEnabled(true);
		PlatformList plats = new PlatformList("Test List");
		plats.getPlatformRefs().add(iridiumPlatform);
		
		// DeviceConfig setup
		
		DeviceConfig callOutSock = new DeviceConfig();
		callOutSock.setDeviceType("CallOutSocket");
		callOutSock.setProperty("host", hostArg.getValue());
		// The port is stored as a property string, so the integer is concatenated onto an empty
		// string, e.g. 16000 becomes "16000".
		callOutSock.setProperty("port", "" + portArg.getValue());
		callOutSock.setExclusive(false);
		callOutSock.setConnectType(ConnectType.NullConnector.name());
		iridiumPlatform.setDeviceConfig(callOutSock);
		
		System.out.println("host///////////////////// "+iridiumPlatform.getDeviceConfig().getProperty("host"));
		
		// OperationList setup
		
		OperationList opList = new OperationList();
		QueuedOperation setOp = new QueuedOperation();
		setOp.setOpType(QueuedOperationType.SetClock.toString());
		
		QueuedOperation getParm = new QueuedOperation();
		getParm.setOpType(QueuedOperationType.GetParameter.toString());
		getParm.setProperty("name", "limits");
		
		opList.addQueuedOperation(getParm);
		
		
		
		// The ScheduleEntry
		
		ScheduleEntry scheduleEntry = new ScheduleEntry("Test ScheduleEntry");
		scheduleEntry.setFirstRun(new Date());
		// The entry starts from the current time, has no repeat interval and is flagged
		// one-time-only.
		scheduleEntry.setInterval(null);
		scheduleEntry.setPriority(100);
		scheduleEntry.setPlatformList(plats);
		scheduleEntry.setDedicatedThread(false);
		scheduleEntry.setOneTimeOnly(true);
		scheduleEntry.setEnabled(true);
		scheduleEntry.setOperationList(opList);
		
		System.out.println(opList.getQueuedOperations().size());
		
		//PlatformSessionConfig
		PlatformStats pfs = new PlatformStats(iridiumPlatform);
		// The stats object is built from the same platform reference that the session config uses.
		PlatformSessionConfig platformSessionConfig = new PlatformSessionConfig(scheduleEntry, iridiumPlatform, pfs);
		
		PlatformSession session = new PlatformSession(platformSessionConfig);
		
		session.setSessionState(SessionState.Ready);
		
		sessionManager.runSession(session);

		try
		{
			// Let the session run for a minute.
			sleep(60000L);
		}
		catch (InterruptedException ex) {}
		
		// After the one-minute run, LRGS input is shut down, and another five seconds pass before
		// the process exits with status zero.
		sessionManager.shutdownLrgsInput();
		try
		{
			sleep(5000L);
		}
		catch (InterruptedException ex){}
		System.exit(0);
	}


	
}
