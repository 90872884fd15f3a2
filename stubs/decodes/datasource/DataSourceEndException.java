/* Part of the stand-in for OpenDCS decodes.datasource: the end of a data source's time range, written from this project's callers. */
package decodes.datasource;

/** A data source has delivered all the messages of its time range. */
public class DataSourceEndException extends DataSourceException
{
	public DataSourceEndException(String msg)
	{
		super(msg);
	}
}
