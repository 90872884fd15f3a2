/* Stand-in for OpenDCS ilex.net.BasicSvrThread: written from this project's callers. */
package ilex.net;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

/**
 * The thread serving one client of a BasicServer: run() calls serviceClient() over and over while
 * the client is connected, then disconnects.
 */
public abstract class BasicSvrThread extends Thread
{
	protected Socket socket;
	private BasicServer parent;
	private Date connectTime = new Date();
	private volatile boolean connected = true;

	protected BasicSvrThread(BasicServer parent, Socket socket)
	{
		this.parent = parent;
		this.socket = socket;
		setDaemon(true);
	}

	public void run()
	{
		while(isConnected())
			serviceClient();
		disconnect();
	}

	/** Serves one round of the client's requests; called repeatedly while connected. */
	protected abstract void serviceClient();

	/** Closes the socket and leaves the server's list. */
	public void disconnect()
	{
		connected = false;
		try { socket.close(); } catch(IOException ex) { }
		if (parent != null)
			parent.rmSvrThread(this);
	}

	public boolean isConnected()
	{
		return connected && !socket.isClosed();
	}

	/** @return the client's host name or address. */
	public String getClientName()
	{
		return socket.getInetAddress() == null ? "(unknown)"
			: socket.getInetAddress().getHostName();
	}

	public Date getConnectTime()
	{
		return connectTime;
	}
}
