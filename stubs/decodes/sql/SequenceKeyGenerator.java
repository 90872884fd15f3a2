/* Stand-in for OpenDCS decodes.sql.SequenceKeyGenerator: written from this project's callers. */
package decodes.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import decodes.db.DatabaseException;

/** Takes keys from the sequence named after the table: nextval('&lt;table&gt;IdSeq'). */
public class SequenceKeyGenerator
	implements KeyGenerator
{
	public SequenceKeyGenerator()
	{
	}

	@Override
	public int getKey(String tableName, Connection conn)
		throws DatabaseException
	{
		if (!tableName.matches("[A-Za-z_][A-Za-z0-9_]*"))
			throw new DatabaseException("Invalid table name '" + tableName + "'");
		String q = "SELECT nextval('" + tableName + "IdSeq')";
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(q))
		{
			if (!rs.next())
				throw new DatabaseException("No value from '" + q + "'");
			return rs.getInt(1);
		}
		catch(SQLException ex)
		{
			throw new DatabaseException("Cannot get key with '" + q + "': " + ex);
		}
	}
}
