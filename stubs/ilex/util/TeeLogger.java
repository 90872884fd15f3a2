/* Stand-in for OpenDCS ilex.util.TeeLogger: written from this project's callers. */
package ilex.util;

/** Hands each message that passes its own minimum priority on to two loggers. */
public class TeeLogger extends Logger
{
	private Logger a;
	private Logger b;

	public TeeLogger(String procName, Logger a, Logger b)
	{
		super(procName);
		this.a = a;
		this.b = b;
	}

	public void doLog(int priority, String text)
	{
		a.log(priority, text);
		b.log(priority, text);
	}

	public void close()
	{
		a.close();
		b.close();
	}
}
