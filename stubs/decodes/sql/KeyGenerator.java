/* Stand-in for OpenDCS decodes.sql.KeyGenerator: written from this project's callers. */
package decodes.sql;

import java.sql.Connection;

import decodes.db.DatabaseException;

/** Makes new numeric keys for the rows of a table. */
public interface KeyGenerator
{
	/** @return a new, unused key for the named table. */
	int getKey(String tableName, Connection conn)
		throws DatabaseException;
}
