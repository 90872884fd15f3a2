/* Stand-in for OpenDCS decodes.tsdb.TsdbException: written from this project's callers. */
package decodes.tsdb;

/** Base of the time-series database exceptions. */
public class TsdbException
	extends Exception
{
	public TsdbException(String msg)
	{
		super(msg);
	}
}
