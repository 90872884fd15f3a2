/* Stand-in for a Hayes-compatible modem (a device) on the far end of a serial line (a pty): written
   from this project's callers (ModemDialer, DialInModem). */
package dcpsim;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

/**
 * A modem whose serial side is a pty (or other character device) and whose telephone line is
 * TCP: dialing a number in its directory connects to that number's host:port, and a caller that
 * connects to the line port rings the modem ("RING" result code) until it is answered.
 * Commands (ending in CR): ATE0/ATE1 echo, ATS..=.. (accepted), ATD/ATDT/ATDP number,
 * ATA answer, ATH hang up, AT. Result codes: OK, CONNECT 9600, NO CARRIER, BUSY, ERROR.
 * On line, "+++" followed by a second of silence returns to command mode (OK).
 * Usage: dcpsim.HayesModem serialDevice linePort [number=host:port ...]
 */
public class HayesModem extends Thread
{
	private final InputStream serIn;
	private final OutputStream serOut;
	private final HashMap<String, String> directory = new HashMap<String, String>();
	private ServerSocket line = null;
	private volatile Socket call = null;
	private volatile Socket ringing = null;
	private boolean echo = true;
	private volatile boolean shutdown = false;

	public HayesModem(String serialDevice)
		throws IOException
	{
		super("HayesModem");
		serIn = new FileInputStream(serialDevice);
		serOut = new FileOutputStream(serialDevice);
		setDaemon(true);
	}

	/** Makes number reachable: dialing it connects to host:port. */
	public void addNumber(String number, String hostPort)
	{
		directory.put(number, hostPort);
	}

	/** Listens for incoming calls on the given TCP port (0: any); returns the port. */
	public int listenForCalls(int port)
		throws IOException
	{
		line = new ServerSocket(port);
		Thread t = new Thread("HayesModem-line")
		{
			public void run()
			{
				while (!shutdown)
				{
					try
					{
						Socket s = line.accept();
						if (call != null || ringing != null)
						{
							s.close();
							continue;
						}
						ringing = s;
						result("RING");
					}
					catch(IOException ex)
					{
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return line.getLocalPort();
	}

	public void shutdown()
	{
		shutdown = true;
		hangUp();
		try { if (line != null) line.close(); } catch(IOException ex) {}
	}

	private synchronized void result(String code)
	{
		try
		{
			serOut.write(("\r\n" + code + "\r\n").getBytes());
			serOut.flush();
		}
		catch(IOException ex) {}
	}

	private void hangUp()
	{
		Socket s = call;
		call = null;
		try { if (s != null) s.close(); } catch(IOException ex) {}
	}

	/** Relays what the far end sends to the serial side until it hangs up. */
	private void relay(final Socket s)
	{
		Thread t = new Thread("HayesModem-relay")
		{
			public void run()
			{
				byte[] b = new byte[1024];
				try
				{
					InputStream in = s.getInputStream();
					int n;
					while ((n = in.read(b)) > 0)
						synchronized(HayesModem.this)
						{
							serOut.write(b, 0, n);
							serOut.flush();
						}
				}
				catch(IOException ex) {}
				if (call == s)
				{
					hangUp();
					result("NO CARRIER");
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void run()
	{
		StringBuilder cmd = new StringBuilder();
		int plus = 0;
		long lastByte = 0L;
		try
		{
			while (!shutdown)
			{
				if (serIn.available() <= 0)
				{
					if (call != null && plus == 3 && System.currentTimeMillis() - lastByte > 1000L)
					{
						plus = 0;
						Socket s = call;
						call = null;
						online = s;
						result("OK");
					}
					Thread.sleep(20L);
					continue;
				}
				int c = serIn.read();
				if (c < 0)
					break;
				lastByte = System.currentTimeMillis();
				if (call != null)
				{
					if (c == '+' && plus < 3)
					{
						plus++;
						continue;
					}
					OutputStream out = call.getOutputStream();
					for (; plus > 0; plus--)
						out.write('+');
					out.write(c);
					continue;
				}
				if (echo)
					synchronized(this) { serOut.write(c); serOut.flush(); }
				if (c == '\r')
				{
					command(cmd.toString().trim().toUpperCase());
					cmd.setLength(0);
				}
				else if (c != '\n')
					cmd.append((char)c);
			}
		}
		catch(IOException | InterruptedException ex)
		{
			if (!shutdown)
				System.err.println("HayesModem: " + ex);
		}
	}

	/** The call left by "+++" (on hold in command mode until ATH or ATO). */
	private Socket online = null;

	private void command(String c)
	{
		if (c.length() == 0)
			return;
		if (!c.startsWith("AT"))
		{
			result("ERROR");
			return;
		}
		c = c.substring(2).replace(" ", "");
		if (c.startsWith("D"))
		{
			String num = c.substring(1).replaceFirst("^[TP]", "").replaceAll("[^0-9*#]", "");
			String hp = directory.get(num);
			if (hp == null)
			{
				result("NO CARRIER");
				return;
			}
			try
			{
				int colon = hp.lastIndexOf(':');
				Socket s = new Socket(hp.substring(0, colon), Integer.parseInt(hp.substring(colon + 1)));
				call = s;
				result("CONNECT 9600");
				relay(s);
			}
			catch(IOException | NumberFormatException ex)
			{
				result("BUSY");
			}
			return;
		}
		if (c.startsWith("A"))
		{
			Socket s = ringing;
			ringing = null;
			if (s == null)
				result("NO CARRIER");
			else
			{
				call = s;
				result("CONNECT 9600");
				relay(s);
			}
			return;
		}
		if (c.startsWith("O") && online != null)
		{
			call = online;
			online = null;
			result("CONNECT 9600");
			return;
		}
		if (c.contains("H"))
		{
			call = online;
			online = null;
			hangUp();
		}
		if (c.contains("E0"))
			echo = false;
		else if (c.contains("E1"))
			echo = true;
		result("OK");
	}

	public static void main(String[] args)
		throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("Usage: dcpsim.HayesModem serialDevice linePort [number=host:port ...]");
			System.exit(1);
		}
		HayesModem m = new HayesModem(args[0]);
		for (int i = 2; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			m.addNumber(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		System.out.println("Modem on " + args[0] + ", calls in on TCP port " + m.listenForCalls(Integer.parseInt(args[1])));
		m.setDaemon(false);
		m.start();
	}
}
