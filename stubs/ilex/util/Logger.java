/* Stand-in for OpenDCS ilex.util.Logger: written from this project's callers. */
package ilex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The process-wide log. Messages go to standard error, each with its time and level.
 */
public class Logger
{
	private static Logger instance = new Logger();

	public static Logger instance()
	{
		return instance;
	}

	public void failure(String msg)
	{
		System.err.println(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + " FAILURE " + msg);
	}
}
