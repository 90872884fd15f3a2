/* Stand-in for OpenDCS decodes.tsdb.OracleDbmsSpecificFunctions: written from this project's callers. */
package decodes.tsdb;

/** Oracle statements. */
public class OracleDbmsSpecificFunctions
	extends DbmsSpecificFunctions
{
	public OracleDbmsSpecificFunctions(TimeSeriesDb tsdb)
	{
		super(tsdb);
	}

	public void setSessionTimeZone(String tz)
		throws DbIoException
	{
		tsdb.doModify("ALTER SESSION SET TIME_ZONE = " + tsdb.sqlString(tz == null ? "UTC" : tz));
		tsdb.commit();
	}
}
