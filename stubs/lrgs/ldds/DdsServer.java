/* Part of the LRGS server stand-in (see lrgs.lrgsmain.LrgsMain): the DDS listener. */
package lrgs.ldds;

import ilex.util.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import lrgs.lrgsmain.LrgsMain;

/** Accepts DDS clients on a port and serves each in an LddsThread. */
public class DdsServer extends Thread
{
	private ServerSocket serverSocket;
	private LrgsMain lrgsMain;
	private ArrayList<LddsThread> threads = new ArrayList<LddsThread>();

	public DdsServer(int port, LrgsMain lrgsMain)
		throws IOException
	{
		super("DdsServer");
		serverSocket = new ServerSocket(port);
		this.lrgsMain = lrgsMain;
		setDaemon(true);
	}

	public void run()
	{
		Logger.instance().info("DDS listening on port " + serverSocket.getLocalPort());
		while (!serverSocket.isClosed())
		{
			try
			{
				Socket s = serverSocket.accept();
				LddsThread t = new LddsThread(s, lrgsMain);
				synchronized(threads)
				{
					threads.removeIf(x -> !x.isAlive());
					threads.add(t);
				}
				t.start();
			}
			catch(IOException ex)
			{
				if (!serverSocket.isClosed())
					Logger.instance().warning("DDS accept failed: " + ex);
			}
		}
	}

	public void shutdown()
	{
		try { serverSocket.close(); } catch(IOException ex) {}
		synchronized(threads)
		{
			for (LddsThread t : threads)
				t.disconnect();
		}
	}
}
