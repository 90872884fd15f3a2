/* Stand-in for OpenDCS ilex.util.FailureException: written from this project's callers. */
package ilex.util;

/** A checked exception for an operation that failed. */
public class FailureException extends Exception
{
	public FailureException(String msg)
	{
		super(msg);
	}
}
