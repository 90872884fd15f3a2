/* Stand-in for OpenDCS decodes.tsdb.DbmsSpecificFunctions: written from this project's callers. */
package decodes.tsdb;

/** Statements that differ between database systems. */
public abstract class DbmsSpecificFunctions
{
	protected TimeSeriesDb tsdb;

	protected DbmsSpecificFunctions(TimeSeriesDb tsdb)
	{
		this.tsdb = tsdb;
	}

	/** Sets the time zone in which the session reads and writes timestamps. */
	public abstract void setSessionTimeZone(String tz)
		throws DbIoException;
}
