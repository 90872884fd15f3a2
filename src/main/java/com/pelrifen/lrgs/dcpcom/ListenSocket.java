/*
 * Runs a TCP server for one listen-socket configuration on its own thread and turns each accepted
 * connection into a platform session. reset starts that thread. run blocks in the server's listen
 * loop, which calls makeNewSvrThread for each connection, and that method hands a new session to
 * the SessionManager. shutdown stops the server and keeps later resets from starting another.
 */
package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.ListenSocketConfig;

import ilex.net.BasicServer;
import ilex.net.BasicSvrThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class ListenSocket implements Runnable {
	private BasicServer listener = null;
	private ListenSocketConfig listenCfg = null;
	boolean checked = false;
	private SessionManager sessionManager = null;
	/** Set by shutdown: the scheduler's resets start no new listener after it. */
	private boolean stopped = false;

	public ListenSocket(ListenSocketConfig cfg, SessionManager sessionManager) {
		this.listenCfg = cfg;
		this.sessionManager = sessionManager;
		listener = null;
	}

	public void reset() {

		// Starts a thread only when not shut down, no server is active and the configuration is
		// enabled; when a server ends it clears listener, so a later reset can restart it.
		if (!stopped && listener == null && listenCfg != null && listenCfg.isEnabled()) {
			new Thread(this).start();
		}
	}

	/** Stops listening and disconnects the callers. */
	public void shutdown() {
		stopped = true;
		if (listener != null) {
			listener.shutdown();
		}
	}

	@Override
	public void run() {
		sessionManager.info("Starting listen socket '" + listenCfg.getListenSocketName() + "'");
		BasicServer myListener = null;
		try
		{
			String ipAddr = listenCfg.getIpAddr();
			InetAddress ia = null;
			// A null or blank address passes null to BasicServer instead of a resolved address.
			if (ipAddr != null && ipAddr.trim().length() > 0) {
				ia = InetAddress.getByName(ipAddr.trim());
			}
			listener = myListener = new BasicServer(listenCfg.getPort(), ia) {
				@Override
				protected BasicSvrThread newSvrThread(Socket s)
					throws IOException {
					return makeNewSvrThread(s);
				}
			};
			// This contains main loop of the server. Children are
			// spawned in the newSvrThread method defined above.
			myListener.listen();
		}
		catch(IOException ex)
		{
			sessionManager.warning("IO error on Listen Socket: " + ex);
		}
		catch(Exception ex) {
			sessionManager.warning("Listen Socket Failed: " + ex);
			System.err.println("Listen Socket Failed: " + ex);
			ex.printStackTrace(System.err);
		}
		finally {
			if (myListener != null) {
				myListener.shutdown();
			}
			// Clears the field only if it still holds this run's server, so a server started by a
			// later run is not lost.
			if (listener == myListener) {
				listener = null;
			}
		}

		sessionManager.info("Exiting listen socket '" + listenCfg.getListenSocketName() + "'");

	}

	/** Called from the listener.listen method */
	private BasicSvrThread makeNewSvrThread(Socket s) {
		TcpCallInSocket device = new TcpCallInSocket(listener, s);

		PlatformSessionConfig psconfig = new PlatformSessionConfig(listenCfg);
		// Marks the session as coming from a listening socket, which DcpAssertIdentity checks to
		// log that authentication is deferred.
		psconfig.setIslisteningSocket(true);
		
		PlatformSession psession = new PlatformSession(psconfig);
		psession.setDevice(device);
		psession.setConnectManager(new NullConnector());

		sessionManager.runSession(psession);
		
		// The device is returned as the server's per-connection thread object, so TcpCallInSocket
		// is itself a BasicSvrThread.
		return device;
	}

	/**
	 * @return the listenCfg
	 */
	public ListenSocketConfig getConfig() {
		return listenCfg;
	}

	/**
	 * @param listenCfg
	 *            the listenCfg to set
	 */
	public void setConfig(ListenSocketConfig listenCfg) {
		this.listenCfg = listenCfg;
	}

}
