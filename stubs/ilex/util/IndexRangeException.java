/* Stand-in for OpenDCS ilex.util.IndexRangeException: written from this project's callers. */
package ilex.util;

/** Thrown when an index lies before the oldest entry still held. */
public class IndexRangeException extends Exception
{
	public IndexRangeException(String msg)
	{
		super(msg);
	}
}
