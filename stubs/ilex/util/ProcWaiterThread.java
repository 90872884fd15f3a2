/* Stand-in for OpenDCS ilex.util.ProcWaiterThread: written from this project's callers. */
package ilex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Runs a shell-free command line (split at blanks) and waits for it. */
public class ProcWaiterThread extends Thread
{
	private Process proc;
	private String name;

	private ProcWaiterThread(Process proc, String name)
	{
		super("ProcWaiter-" + name);
		this.proc = proc;
		this.name = name;
		setDaemon(true);
	}

	/** Waits for the process, discarding its output, and logs its exit code. */
	public void run()
	{
		try
		{
			InputStream in = proc.getInputStream();
			byte[] buf = new byte[1024];
			while(in.read(buf) >= 0)
				;
			int rc = proc.waitFor();
			Logger.instance().debug1("Process '" + name + "' exited with code " + rc);
		}
		catch(Exception ex)
		{
			Logger.instance().warning("Error waiting for process '" + name + "': " + ex);
		}
	}

	/** Starts the command and returns at once; a thread reaps it. */
	public static void runBackground(String cmd, String name)
		throws IOException
	{
		ProcessBuilder pb = new ProcessBuilder(cmd.trim().split("\\s+"));
		pb.redirectErrorStream(true);
		new ProcWaiterThread(pb.start(), name).start();
	}

	/** Runs the command to its end. @return its standard output and error. */
	public static String runForeground(String cmd, String name)
		throws IOException
	{
		ProcessBuilder pb = new ProcessBuilder(cmd.trim().split("\\s+"));
		pb.redirectErrorStream(true);
		Process p = pb.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtil.copyStream(p.getInputStream(), out);
		try
		{
			int rc = p.waitFor();
			Logger.instance().debug1("Process '" + name + "' exited with code " + rc);
		}
		catch(InterruptedException ex) { }
		return out.toString();
	}
}
