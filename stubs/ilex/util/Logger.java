/* Stand-in for OpenDCS ilex.util.Logger: written from this project's callers. */
package ilex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base of the loggers. One logger is current for the process (instance/setLogger); messages below
 * the minimum priority are dropped. Priorities run from DEBUG3 (0) to FATAL (6).
 */
public abstract class Logger
{
	public static final int E_DEBUG3 = 0;
	public static final int E_DEBUG2 = 1;
	public static final int E_DEBUG1 = 2;
	public static final int E_INFORMATION = 3;
	public static final int E_WARNING = 4;
	public static final int E_FAILURE = 5;
	public static final int E_FATAL = 6;

	/** Names of the priorities, indexed by priority. */
	public static final String[] priorityName =
		{ "DEBUG3", "DEBUG2", "DEBUG1", "INFO", "WARNING", "FAILURE", "FATAL" };

	private static Logger current = null;

	protected String procName;
	protected int minLogPriority = E_INFORMATION;
	protected TimeZone tz = TimeZone.getTimeZone("UTC");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

	protected Logger(String procName)
	{
		this.procName = procName == null ? "" : procName;
		timeFormat.setTimeZone(tz);
	}

	/** @return the current logger; a StderrLogger until one is set. */
	public static synchronized Logger instance()
	{
		if (current == null)
			current = new StderrLogger("");
		return current;
	}

	public static synchronized void setLogger(Logger logger)
	{
		current = logger;
	}

	/** Logs the text if the priority reaches the minimum. */
	public void log(int priority, String text)
	{
		if (priority >= minLogPriority)
			doLog(priority, text);
	}

	/** Writes one message, already filtered by priority. */
	public abstract void doLog(int priority, String text);

	/** Releases the logger's output. */
	public abstract void close();

	public void debug1(String text) { log(E_DEBUG1, text); }
	public void debug2(String text) { log(E_DEBUG2, text); }
	public void debug3(String text) { log(E_DEBUG3, text); }
	public void info(String text) { log(E_INFORMATION, text); }
	public void warning(String text) { log(E_WARNING, text); }
	public void failure(String text) { log(E_FAILURE, text); }
	public void fatal(String text) { log(E_FATAL, text); }

	/**
	 * @return "PRIORITY time procName text", the line written by the file-based loggers; the
	 * priority is padded so that the time starts at column 8, where the log viewer reads it.
	 */
	public String standardMessage(int priority, String text)
	{
		int p = priority < 0 ? 0 : priority >= priorityName.length ? priorityName.length - 1 : priority;
		return String.format("%-7s ", priorityName[p]) + formatTime(new Date()) + " " + procName + " " + text;
	}

	public synchronized String formatTime(Date d)
	{
		return d == null ? "(null)" : timeFormat.format(d);
	}

	public TimeZone getTz()
	{
		return tz;
	}

	public synchronized void setTimeZone(TimeZone tz)
	{
		this.tz = tz;
		timeFormat.setTimeZone(tz);
	}

	public String getProcName()
	{
		return procName;
	}

	public int getMinLogPriority()
	{
		return minLogPriority;
	}

	public void setMinLogPriority(int minLogPriority)
	{
		this.minLogPriority = minLogPriority;
	}
}
