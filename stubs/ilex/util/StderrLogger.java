/* Stand-in for OpenDCS ilex.util.StderrLogger: written from this project's callers. */
package ilex.util;

/** Logs each message as one line on standard error. */
public class StderrLogger extends Logger
{
	public StderrLogger(String procName)
	{
		super(procName);
	}

	public synchronized void doLog(int priority, String text)
	{
		System.err.println(standardMessage(priority, text));
	}

	public void close()
	{
	}
}
