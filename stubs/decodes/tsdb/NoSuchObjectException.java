/* Stand-in for OpenDCS decodes.tsdb.NoSuchObjectException: written from this project's callers. */
package decodes.tsdb;

/** Thrown when a looked-up object is not in the database. */
public class NoSuchObjectException
	extends TsdbException
{
	public NoSuchObjectException(String msg)
	{
		super(msg);
	}
}
