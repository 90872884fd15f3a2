/* Stand-in for OpenDCS decodes.comp.ComputationParseException: written from this project's callers. */
package decodes.comp;

/** A rating or table file that cannot be read or parsed. */
public class ComputationParseException extends Exception
{
	public ComputationParseException(String msg)
	{
		super(msg);
	}
}
