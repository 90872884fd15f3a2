/* Stand-in for OpenDCS decodes.tsdb.BadConnectException: written from this project's callers. */
package decodes.tsdb;

/** Thrown when the database connection cannot be made. */
public class BadConnectException
	extends TsdbException
{
	public BadConnectException(String msg)
	{
		super(msg);
	}
}
