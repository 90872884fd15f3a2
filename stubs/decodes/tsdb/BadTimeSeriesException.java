/* Stand-in for OpenDCS decodes.tsdb.BadTimeSeriesException: written from this project's callers. */
package decodes.tsdb;

/** Thrown for a time series that is malformed or unknown. */
public class BadTimeSeriesException
	extends TsdbException
{
	public BadTimeSeriesException(String msg)
	{
		super(msg);
	}
}
