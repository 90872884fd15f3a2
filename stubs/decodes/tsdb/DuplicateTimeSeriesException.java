/* Stand-in for OpenDCS decodes.tsdb.DuplicateTimeSeriesException: written from this project's callers. */
package decodes.tsdb;

/** Thrown when a collection already holds a time series. */
public class DuplicateTimeSeriesException
	extends TsdbException
{
	public DuplicateTimeSeriesException(String msg)
	{
		super(msg);
	}
}
