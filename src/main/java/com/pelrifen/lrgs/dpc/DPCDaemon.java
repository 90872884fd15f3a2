/*
 * Runs a standalone daemon that takes a lock file, loads the LRGS config, starts the TCP server
 * that forwards packets, starts a DOMSAT receiver thread that feeds it, and then rewrites a status
 * file every second until the lock file is removed. One DPCStatus object is shared: the receiver
 * and server threads update it, and the main loop writes it out. The order matters because the
 * receiver is handed the server that was already started.
 */
package com.pelrifen.lrgs.dpc;

import decodes.util.CmdLineArgs;

import ilex.net.BasicSvrThread;
import ilex.util.EnvExpander;
import ilex.util.Logger;
import ilex.util.ServerLock;
import ilex.util.ServerLockable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

import lrgs.lrgsmain.LrgsConfig;

/**
Class represents a daemon process that takes input from DOMSAT and sends it to
one or more DPC clients.
*/
public class DPCDaemon implements ServerLockable
{
	/** Command line argument parser */
	static CmdLineArgs cmdLineArgs = new CmdLineArgs(false, EnvExpander.expand(DPCConstants.logFile));

	/** The server lock. */
	private ServerLock myServerLock;

	/** Module name */
	public String module = "DPCDaemon";
		
	/** This boolean tells the main run-loop when to exit. */
	private volatile boolean shutdownFlag = false;
	
	/** This is where we write periodic status */
	public DPCStatus dpcStatus = new DPCStatus();
	
	/** Server that forwards packets to clients */
	private DPCServer dpcServer = null;
	
	/** LRGS Config */
	LrgsConfig cfg = LrgsConfig.instance();
	
	/**
	 * Daemon Main. 
	 */
	public static void main(String[] args)
	{
		cmdLineArgs.parseArgs(args);
		DPCDaemon server = new DPCDaemon();
		server.run();
	}

	/** 
	 * Main Run Loop
	 */
	private void run()
	{
		// obtain the lockfile.
		String lockPath = EnvExpander.expand(DPCConstants.lockName);
		myServerLock = new ServerLock(lockPath);
		// Passing this registers the daemon, so lockFileRemoved is called if the file disappears;
		// a second instance fails here and exits with status 1.
		if (!myServerLock.obtainLock(this))
		{
			Logger.instance().fatal(module + "  Lock file '" + lockPath 
				+ "' already taken. Is another instance of '"
				+ module + "' already running?");
			System.exit(1);
		}
		
		String cfgFilename = EnvExpander.expand(DPCConstants.lrgsConfigFile);
		cfg.setConfigFileName(cfgFilename);
		// If the config cannot be read, run returns before any server or receiver is started.
		try { cfg.loadConfig(); }
		catch(IOException ex)
		{
			String msg = module + " Cannot read config file '" + cfgFilename
				+ "': " + ex;
			Logger.instance().fatal(msg);
			System.err.println(msg);
			return;
		}
		
		startDpcServer();
		// startDpcServer leaves dpcServer null when the server cannot be created, which is what
		// this check detects.
		if (dpcServer == null)
		{
			Logger.instance().failure("DPC Server startup failed. Exiting.");
			System.exit(1);
		}
		DPCDomsatRecv domsatRecv = new DPCDomsatRecv(dpcStatus, dpcServer);
		
		if (!domsatRecv.init())
		{
			Logger.instance().failure("DOMSAT Init failed. Exiting.");
			System.exit(1);
		}
			
		domsatRecv.start();
		
		// shutdownFlag is volatile and set from another thread by lockFileRemoved; it is checked
		// once a second, so shutdown can lag by about one second.
		while (!shutdownFlag)
		{
			writeStatusSnapshot();
			try {Thread.sleep(1000L);}
			catch(InterruptedException ex) {}
		}
		dpcServer.shutdown();
		
		// A final snapshot after the server stops records the ending state.
		writeStatusSnapshot();
		Logger.instance().info("============ " + module + " Exiting ============");
		myServerLock.releaseLock();
		System.exit(0);		
	}
	
	/**
	 * Detects a reload by comparing load times before and after checkConfig. If dpcPort differs
	 * from the running port, the old server is stopped, the method waits ten seconds, and a new
	 * server is started. For example, a port change from 16050 to 16051 triggers a restart, while
	 * an unchanged port does nothing.
	 */
	public void checkConfig()
	{
		long lastlt = cfg.getLastLoadTime();
		cfg.checkConfig();
		if (cfg.getLastLoadTime() > lastlt)
		{
			if (cfg.dpcPort != dpcServer.getPort())
			{
				Logger.instance().info("DPC Port changed to " + cfg.dpcPort
					+ ", will re-init server.");
				dpcServer.shutdown();
				try{ Thread.sleep(10000L); }
				catch(InterruptedException ex) {}
				startDpcServer();
			}
		}
	}
	
	/**
	 * If the constructor throws IOException, dpcServer keeps its previous value, which is null at
	 * first startup.
	 */
	private void startDpcServer()
	{
		try
		{
			dpcServer = new DPCServer(cfg.dpcPort, dpcStatus);
			// startup launches the listening thread and returns at once.
			dpcServer.startup();
		}
		catch(IOException ex)
		{
			String msg = "Cannot start DCP Server on port " + cfg.dpcPort
				+ ": " + ex;
			Logger.instance().failure(msg);
			System.err.println(msg);
			ex.printStackTrace(System.err);
		}
	}


	/** Called if lock file is removed. */
	@Override
	public void lockFileRemoved()
	{
		Logger.instance().info(module
			+ " Exiting -- Lock File Removed.");
		shutdownFlag = true;
	}
	
	/**
	 * Write out a periodic status snapshot.
	 */
	private void writeStatusSnapshot()
	{	
		// The client count is refreshed from the server's live threads on every snapshot.
		dpcStatus.numClients = dpcServer.getNumSvrThreads();

		File outfile = new File(EnvExpander.expand(DPCConstants.dpcStatusFile));
		FileWriter fw = null;
		try
		{
			// FileWriter truncates the file, so it holds only the latest snapshot.
			fw = new FileWriter(outfile);
			fw.write(dpcStatus.toString());
			fw.write("Clients:\n");
			for (BasicSvrThread thread : (LinkedList<BasicSvrThread>) dpcServer.getAllSvrThreads())
			{
				// The threads come from DPCServer.newSvrThread, which builds DPCServerThread
				// objects.
				DPCServerThread dpcThread = (DPCServerThread)thread;

				fw.write("\t" + dpcThread.getClientName() + "   #packets sent="
					+ dpcThread.getPacketsDelivered() + "\n");
			}
			fw.write("\n");
		}
		catch (Exception ex)
		{
			// Failures are only logged, and the next pass one second later tries again.
			Logger.instance().warning("Could not write DPC status to '" 
				+ outfile.getPath() + "': " + ex);
		}
		finally
		{
			if (fw != null)
				try { fw.close(); } catch(Exception ex) {}
		}
	}
}
