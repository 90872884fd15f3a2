/* Stand-in for OpenDCS ilex.util.ErrorException: written from this project's callers. */
package ilex.util;

/** A checked exception for an error reading or parsing input. */
public class ErrorException extends Exception
{
	public ErrorException(String msg)
	{
		super(msg);
	}
}
