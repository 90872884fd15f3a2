/* Stand-in for OpenDCS decodes.db.ValueAlreadyDefinedException: written from this project's callers. */
package decodes.db;

/** Thrown when a value is added to an enumeration that already holds it. */
public class ValueAlreadyDefinedException extends DatabaseException
{
	public ValueAlreadyDefinedException(String msg)
	{
		super(msg);
	}
}
