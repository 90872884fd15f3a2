/* Stand-in for OpenDCS ilex.net.BasicServer: written from this project's callers. */
package ilex.net;

import ilex.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.LinkedList;

/**
 * A TCP server: listen() accepts connections until shutdown(), hands each socket to
 * newSvrThread, and starts the thread it returns. The threads remove themselves on disconnect.
 */
public abstract class BasicServer
{
	private ServerSocket listeningSocket;
	private int port;
	private LinkedList<BasicSvrThread> svrThreads = new LinkedList<BasicSvrThread>();
	private volatile boolean shutdownFlag = false;

	/** Binds the port on every interface. */
	public BasicServer(int port)
		throws IOException
	{
		this(port, null);
	}

	/** Binds the port on one interface (null for all). */
	public BasicServer(int port, InetAddress bindAddr)
		throws IOException
	{
		listeningSocket = new ServerSocket(port, 50, bindAddr);
		this.port = listeningSocket.getLocalPort();
	}

	/**
	 * Makes the thread that serves one client. It may return null to refuse the connection (and
	 * should then close the socket).
	 */
	protected abstract BasicSvrThread newSvrThread(Socket sock)
		throws IOException;

	/** Accepts connections until shutdown. */
	public void listen()
		throws IOException
	{
		while(!shutdownFlag)
		{
			Socket sock;
			try
			{
				sock = listeningSocket.accept();
			}
			catch(SocketException ex)
			{
				if (shutdownFlag)
					break;
				throw ex;
			}
			BasicSvrThread t = null;
			try
			{
				t = newSvrThread(sock);
			}
			catch(IOException ex)
			{
				Logger.instance().warning("Cannot serve connection from "
					+ sock.getInetAddress() + ": " + ex);
				try { sock.close(); } catch(IOException ex2) { }
			}
			if (t != null)
			{
				synchronized(svrThreads)
				{
					svrThreads.add(t);
				}
				t.start();
			}
		}
	}

	/** Stops listening and disconnects every client. */
	public void shutdown()
	{
		shutdownFlag = true;
		try { listeningSocket.close(); } catch(IOException ex) { }
		for(Object t : getAllSvrThreads())
			((BasicSvrThread)t).disconnect();
	}

	public int getPort()
	{
		return port;
	}

	public int getNumSvrThreads()
	{
		synchronized(svrThreads)
		{
			return svrThreads.size();
		}
	}

	/** @return a copy of the list of client threads. */
	public LinkedList getAllSvrThreads()
	{
		synchronized(svrThreads)
		{
			return new LinkedList<BasicSvrThread>(svrThreads);
		}
	}

	/** Called by a client thread when it disconnects. */
	void rmSvrThread(BasicSvrThread t)
	{
		synchronized(svrThreads)
		{
			svrThreads.remove(t);
		}
	}
}
