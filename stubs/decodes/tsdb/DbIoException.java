/* Stand-in for OpenDCS decodes.tsdb.DbIoException: written from this project's callers. */
package decodes.tsdb;

/** Thrown when reading or writing the database fails. */
public class DbIoException
	extends TsdbException
{
	public DbIoException(String msg)
	{
		super(msg);
	}
}
