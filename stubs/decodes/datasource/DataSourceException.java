/* Part of the stand-in for OpenDCS decodes.datasource: the exception of a failed data source, written from this project's callers. */
package decodes.datasource;

import decodes.util.DecodesException;

/** A data source failed to initialize or to deliver a message. */
public class DataSourceException extends DecodesException
{
	public DataSourceException(String msg)
	{
		super(msg);
	}
}
