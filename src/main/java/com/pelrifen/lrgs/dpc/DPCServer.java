package com.pelrifen.lrgs.dpc;

import ilex.net.BasicServer;
import ilex.net.BasicSvrThread;
import ilex.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.LinkedList;

/**
 * Server that forwards DOMSAT packets to connected DPC clients.
 */
public class DPCServer extends BasicServer implements Runnable
{
	/** The server name */
	public static final String module = "DPCServer";

	private DPCStatus dpcStatus = null;
	private int clientNum = 0;

	public DPCServer(int port, DPCStatus dpcStatus) throws IOException
	{
		super(port);
		this.dpcStatus = dpcStatus;
	}

	/**
	 * Called from DPC Daemon to send a packet to all active clients.
	 * Returns immediately if there are no clients.
	 * @param buf buffer containing data
	 * @param len the number of bytes
	 */
	public void sendToClients(byte buf[], int len)
	{
		// Each packet is preceded by a 2-byte big-endian length, e.g. len 300 gives 0x01 0x2C.
		// Lengths above 65535 lose their high bits.
		byte[] lenbuf = new byte[2];
		lenbuf[0] = (byte)(((len>>8) & 0xff));
		lenbuf[1] = (byte)(len & 0xff);
		for (BasicSvrThread thread : (LinkedList<BasicSvrThread>) getAllSvrThreads())
		{
			DPCServerThread dpcThread = (DPCServerThread)thread;
			// The prefix and payload go out as two separately flushed writes.
			dpcThread.sendToClient(lenbuf, 2);
			dpcThread.sendToClient(buf, len);
			// This counts packets handed to the thread, whether or not its writes succeeded.
			dpcThread.incrPacketsDelivered();
		}
	}

	/**
	 * Returns a new client session thread.
	 * This method overrides the base class in BasicServer.
	 * If more than 3 sessions exist for the same client, the oldest
	 * one is disconnected.
	 * @param s Socket opened for incoming connection.
	 */
	@Override
	protected BasicSvrThread newSvrThread(Socket s)
		throws IOException
	{
		// This counts every accepted connection. It is never decremented here and is reset to 0
		// when the listen thread starts.
		dpcStatus.numClientSessions++;
		DPCServerThread ct = new DPCServerThread(this, s, clientNum++);

		BasicSvrThread oldest = null;
		int num = 0;
		// Existing sessions are matched to the new client by name, ignoring case. With four or
		// more matches, the one with the earliest connect time is disconnected.
		for (BasicSvrThread ost : (LinkedList<BasicSvrThread>) getAllSvrThreads())
		{
			String clientName = ost.getClientName();
			if (clientName.equalsIgnoreCase(ct.getClientName()))
			{
				num++;
				if (oldest == null 
				 || ost.getConnectTime().before(oldest.getConnectTime()))
				{
					oldest = ost;
				}
			}
		}
		if (num > 3)
			oldest.disconnect();

		return ct;
	}

	/**
	 * Body of the DPCServer listening thread.
	 */
	@Override
	public void run()
	{
		Logger.instance().info(module + " Listen Thread Starting");
		try
		{
			// "unknown" is used if the local host lookup fails for any reason.
			dpcStatus.myIpAddress = InetAddress.getLocalHost().toString();
		}
		catch(Exception ex)
		{
			dpcStatus.myIpAddress = "unknown";
		}
		dpcStatus.numClientSessions = 0;
		dpcStatus.numClients = 0;
		// listen blocks until shutdown or a socket error, and then this thread exits.
		try { listen(); }
		catch(IOException ex)
		{
			Logger.instance().failure(module + " Error on listening socket: " + ex);
		}
		Logger.instance().info(module + " Listen Thread Exiting");
	}

	/**
	 * Start the DPCServer listening thread.
	 */
	public void startup()
	{
		// Returns at once, because listening runs on its own thread.
		Thread thrd = new Thread(this);
		thrd.start();
	}

	/**
	 * Shuts down the server.
	 */
	@Override
	public void shutdown()
	{
		Logger.instance().info(module + " shutting down.");
		super.shutdown();
	}

}
