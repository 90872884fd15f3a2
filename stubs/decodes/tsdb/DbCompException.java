/* Stand-in for OpenDCS decodes.tsdb.DbCompException: written from this project's callers. */
package decodes.tsdb;

/** Thrown when a computation cannot be run. */
public class DbCompException
	extends TsdbException
{
	public DbCompException(String msg)
	{
		super(msg);
	}
}
