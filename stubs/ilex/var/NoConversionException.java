/* Stand-in for OpenDCS ilex.var.NoConversionException: written from this project's callers. */
package ilex.var;

/** Thrown when a variable's value cannot be given in the type asked for. */
public class NoConversionException extends Exception
{
	public NoConversionException(String msg)
	{
		super(msg);
	}
}
