/* Stand-in for OpenDCS decodes.tsdb.ParmRef: written from this project's callers. */
package decodes.tsdb;

/** Joins a computation parameter, by its role, to the time series that holds its data. */
public class ParmRef
{
	public String role;
	public DbCompParm compParm;
	public CTimeSeries timeSeries;

	public ParmRef(String role, DbCompParm compParm, CTimeSeries timeSeries)
	{
		this.role = role;
		this.compParm = compParm;
		this.timeSeries = timeSeries;
	}
}
