/* Stand-in for OpenDCS lrgs.ldds.LddsThread: written from this project's callers. */
package lrgs.ldds;

import ilex.util.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import lrgs.lrgsmain.LrgsConfig;
import lrgs.lrgsmain.LrgsMain;

/**
 * Serves one DDS client: reads each request, has the current command factory make the command,
 * runs it and sends its response. Idle clients are dropped after 10 minutes unless the setting
 * noTimeout is on.
 */
public class LddsThread extends Thread
{
	private static CmdFactory cmdFactory = new CmdFactory();

	private Socket socket;
	private LrgsMain lrgsMain;
	private String userName = null;
	private volatile boolean done = false;

	public LddsThread(Socket socket, LrgsMain lrgsMain)
	{
		super("DDS-" + socket.getRemoteSocketAddress());
		this.socket = socket;
		this.lrgsMain = lrgsMain;
	}

	/** Sets the factory used by every DDS session from now on. */
	public static synchronized void setCmdFactory(CmdFactory f)
	{
		cmdFactory = f;
	}

	public static synchronized CmdFactory getCmdFactory()
	{
		return cmdFactory;
	}

	public LrgsMain getLrgsMain()
	{
		return lrgsMain;
	}

	public void setUserName(String name)
	{
		userName = name;
	}

	/** Ends the session after the current response. */
	public void endSession()
	{
		done = true;
	}

	public void run()
	{
		try
		{
			if (!LrgsConfig.instance().noTimeout)
				socket.setSoTimeout(600000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			while (!done)
			{
				LddsMessage req = LddsMessage.read(in);
				LddsMessage resp = getCmdFactory().makeCommand(req).execute(this);
				if (resp != null)
				{
					out.write(resp.getBytes());
					out.flush();
				}
			}
		}
		catch(EOFException ex)
		{
		}
		catch(IOException ex)
		{
			Logger.instance().info("DDS client " + userName + " dropped: " + ex);
		}
		disconnect();
	}

	public void disconnect()
	{
		done = true;
		try { socket.close(); } catch(IOException ex) {}
	}
}
