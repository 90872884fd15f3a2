/* Stand-in for a data logger (a device) speaking SSP as com.pelrifen.ssp.SspConnection frames it:
   written from this project's callers. */
package dcpsim;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * A data logger on a TCP port that answers SSP frames ("source dest opcode length\r\n" + body):
 * GETDATA "since until" gets a DATA frame ("time\n" + data) for each logged record in the range,
 * then END; GETCURRENT the latest record, then END; CANCEL an END; any other opcode BADOP. The
 * logger signs its frames with its id and answers only requests addressed to it or to "*".
 * Records are lines "yyyy/MM/dd-HH:mm:ss data" (UTC).
 * Usage: dcpsim.SspDataLogger port loggerId recordsFile
 */
public class SspDataLogger extends Thread
{
	private final ServerSocket server;
	private final String id;
	private final ArrayList<Date> times = new ArrayList<Date>();
	private final ArrayList<String> data = new ArrayList<String>();
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");

	public SspDataLogger(int port, String id)
		throws IOException
	{
		super("SspDataLogger-" + id);
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		this.id = id;
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		setDaemon(true);
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	/** Logs one record. */
	public synchronized void log(Date t, String values)
	{
		times.add(t);
		data.add(values);
	}

	public void run()
	{
		while (!server.isClosed())
		{
			try (Socket s = server.accept())
			{
				serve(s.getInputStream(), s.getOutputStream());
			}
			catch(IOException ex)
			{
				if (!server.isClosed())
					System.err.println("SspDataLogger: " + ex);
			}
		}
	}

	public void shutdown()
	{
		try { server.close(); } catch(IOException ex) {}
	}

	private void serve(InputStream in, OutputStream out)
		throws IOException
	{
		String hdr;
		while ((hdr = readLine(in)) != null)
		{
			String[] f = hdr.trim().split("\\s+");
			if (f.length != 4)
				continue;
			byte[] body = new byte[Integer.parseInt(f[3])];
			for (int n = 0; n < body.length; )
			{
				int r = in.read(body, n, body.length - n);
				if (r < 0)
					return;
				n += r;
			}
			if (!f[1].equals("*") && !f[1].equals(id))
				continue;
			String src = f[0], op = f[2];
			if (op.equals("GETDATA"))
			{
				String[] range = new String(body).trim().split("\\s+");
				try
				{
					Date since = sdf.parse(range[0]);
					Date until = range.length > 1 && !range[1].equals("-") ? sdf.parse(range[1]) : new Date();
					synchronized(this)
					{
						for (int i = 0; i < times.size(); i++)
							if (!times.get(i).before(since) && !times.get(i).after(until))
								send(out, src, "DATA", sdf.format(times.get(i)) + "\n" + data.get(i));
					}
					send(out, src, "END", "");
				}
				catch(ParseException | ArrayIndexOutOfBoundsException ex)
				{
					send(out, src, "ERROR", "bad time range '" + new String(body) + "'");
				}
			}
			else if (op.equals("GETCURRENT"))
			{
				synchronized(this)
				{
					int last = times.size() - 1;
					if (last >= 0)
						send(out, src, "DATA", sdf.format(times.get(last)) + "\n" + data.get(last));
				}
				send(out, src, "END", "");
			}
			else if (op.equals("CANCEL"))
				send(out, src, "END", "");
			else
				send(out, src, "BADOP", op);
		}
	}

	private void send(OutputStream out, String dest, String op, String body)
		throws IOException
	{
		byte[] b = body.getBytes();
		out.write((id + " " + dest + " " + op + " " + b.length + "\r\n").getBytes());
		out.write(b);
		out.flush();
	}

	private static String readLine(InputStream in)
		throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0)
				return null;
			bos.write(c);
		}
		return bos.toString();
	}

	public static void main(String[] args)
		throws Exception
	{
		if (args.length < 3)
		{
			System.err.println("Usage: dcpsim.SspDataLogger port loggerId recordsFile");
			System.exit(1);
		}
		SspDataLogger logger = new SspDataLogger(Integer.parseInt(args[0]), args[1]);
		try (BufferedReader br = new BufferedReader(new FileReader(args[2])))
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				line = line.trim();
				int sp = line.indexOf(' ');
				if (sp > 0)
					logger.log(logger.sdf.parse(line.substring(0, sp)), line.substring(sp + 1));
			}
		}
		System.out.println("SSP data logger '" + args[1] + "' listening on port " + logger.getPort());
		logger.setDaemon(false);
		logger.start();
	}
}
