/* Stand-in for OpenDCS decodes.db.DatabaseException: written from this project's callers. */
package decodes.db;

import decodes.util.DecodesException;

/** A failure reading or writing the DECODES database. */
public class DatabaseException extends DecodesException
{
	public DatabaseException(String msg)
	{
		super(msg);
	}
}
