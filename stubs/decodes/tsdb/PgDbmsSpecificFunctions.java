/* Stand-in for OpenDCS decodes.tsdb.PgDbmsSpecificFunctions: written from this project's callers. */
package decodes.tsdb;

/** PostgreSQL statements. */
public class PgDbmsSpecificFunctions
	extends DbmsSpecificFunctions
{
	public PgDbmsSpecificFunctions(TimeSeriesDb tsdb)
	{
		super(tsdb);
	}

	public void setSessionTimeZone(String tz)
		throws DbIoException
	{
		tsdb.doModify("SET TIME ZONE " + tsdb.sqlString(tz == null ? "UTC" : tz));
		tsdb.commit();
	}
}
