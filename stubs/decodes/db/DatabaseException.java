/* Stand-in for OpenDCS decodes.db.DatabaseException: written from this project's callers. */
package decodes.db;

/** A failure reading or writing the DECODES database. */
public class DatabaseException extends Exception
{
	public DatabaseException(String msg)
	{
		super(msg);
	}
}
