/* Stand-in for OpenDCS lritdcs.UIServer: a plain stand-in written from this project's callers. */
package lritdcs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The LRIT-DCS user-interface server: accepts clients on its port and answers one command a
 * line: "status" (port, clients served) or "quit"; anything else gets "? unknown command".
 */
public class UIServer
{
	private ServerSocket serverSocket;
	private int numClients = 0;

	public UIServer(int port)
		throws IOException
	{
		serverSocket = new ServerSocket(port);
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	/** Serves clients until the server socket fails. */
	public void listen()
		throws IOException
	{
		while (true)
		{
			final Socket s = serverSocket.accept();
			synchronized(this) { numClients++; }
			new Thread("UIServer-client")
			{
				public void run()
				{
					serve(s);
				}
			}.start();
		}
	}

	private void serve(Socket s)
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				line = line.trim();
				if (line.equalsIgnoreCase("quit"))
					break;
				else if (line.equalsIgnoreCase("status"))
					synchronized(this)
					{
						out.println("port=" + getPort() + " clients=" + numClients);
					}
				else
					out.println("? unknown command '" + line + "'");
			}
		}
		catch(IOException ex)
		{
		}
		try { s.close(); } catch(IOException ex) {}
	}
}
