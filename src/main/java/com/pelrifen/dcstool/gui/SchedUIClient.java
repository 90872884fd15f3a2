package com.pelrifen.dcstool.gui;

import com.pelrifen.gui.EventsPanel;

import decodes.util.DecodesSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import javax.swing.SwingUtilities;

/**
Shows the scheduler's events in an EventsPanel. Connects to the scheduler's
UI socket on this host (DecodesSettings.schedulerUiPort), asks for 'events'
every 2 seconds and adds each line of the reply (up to an empty line) to the
panel. While the scheduler is down it tries again every 5 seconds.
*/
public class SchedUIClient
	extends Thread
{
	private EventsPanel eventsPanel;
	private volatile boolean shutdown = false;
	private Socket socket = null;

	public SchedUIClient(EventsPanel eventsPanel)
	{
		this.eventsPanel = eventsPanel;
		setName("SchedUIClient");
		setDaemon(true);
	}

	public void shutdown()
	{
		shutdown = true;
		interrupt();
		Socket s = socket;
		if (s != null)
			try { s.close(); } catch(IOException ex) {}
	}

	public void run()
	{
		while(!shutdown)
		{
			try
			{
				socket = new Socket("localhost", DecodesSettings.instance().schedulerUiPort);
				BufferedReader in = new BufferedReader(
					new InputStreamReader(socket.getInputStream()));
				Writer out = new OutputStreamWriter(socket.getOutputStream());
				while(!shutdown)
				{
					out.write("events\n");
					out.flush();
					String line;
					while((line = in.readLine()) != null && line.length() > 0)
						addLine(line);
					if (line == null)
						break;
					sleep(2000L);
				}
			}
			catch(IOException ex) {}
			catch(InterruptedException ex) {}
			finally
			{
				if (socket != null)
					try { socket.close(); } catch(IOException ex) {}
				socket = null;
			}
			try { if (!shutdown) sleep(5000L); }
			catch(InterruptedException ex) {}
		}
	}

	private void addLine(final String line)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				eventsPanel.addLine(line);
			}
		});
	}
}
