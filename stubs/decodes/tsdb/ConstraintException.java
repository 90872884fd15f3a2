/* Stand-in for OpenDCS decodes.tsdb.ConstraintException: written from this project's callers. */
package decodes.tsdb;

/** Thrown when a change would break a database constraint. */
public class ConstraintException
	extends TsdbException
{
	public ConstraintException(String msg)
	{
		super(msg);
	}
}
