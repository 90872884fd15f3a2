/* Stand-in for OpenDCS decodes.util.DecodesException: written from this project's callers. */
package decodes.util;

/** A checked exception of the DECODES layer. */
public class DecodesException extends Exception
{
	public DecodesException(String msg)
	{
		super(msg);
	}
}
