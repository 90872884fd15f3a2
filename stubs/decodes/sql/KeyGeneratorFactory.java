/* Stand-in for OpenDCS decodes.sql.KeyGeneratorFactory: written from this project's callers. */
package decodes.sql;

import java.sql.Connection;

import decodes.db.DatabaseException;

/** Makes a key generator from its class name. */
public class KeyGeneratorFactory
{
	/**
	 * @param className a class implementing KeyGenerator.
	 * @param conn the connection it will serve (checked to be open).
	 */
	public static KeyGenerator makeKeyGenerator(String className, Connection conn)
		throws DatabaseException
	{
		if (className == null || className.trim().length() == 0)
			throw new DatabaseException("No key generator class given");
		try
		{
			if (conn == null || conn.isClosed())
				throw new DatabaseException("No open connection for key generator");
			Object o = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
			if (!(o instanceof KeyGenerator))
				throw new DatabaseException("'" + className + "' is not a KeyGenerator");
			return (KeyGenerator)o;
		}
		catch(DatabaseException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new DatabaseException("Cannot make key generator '" + className + "': " + ex);
		}
	}
}
