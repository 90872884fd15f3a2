/* Stand-in for OpenDCS decodes.db.DataSourceList: written from this project's callers. */
package decodes.db;

/** All data source records of the database. */
public class DataSourceList extends DbObjList<DataSource>
{
	public DataSourceList(Database db)
	{
		super(db);
	}

	@Override
	protected void readFrom(DatabaseIO io)
		throws DatabaseException
	{
		io.readDataSourceList(this);
	}

	/** @return the source with this name, ignoring case, or null. */
	public DataSource get(String name)
	{
		readIfNeeded();
		for(DataSource ds : items)
			if (ds.name.equalsIgnoreCase(name))
				return ds;
		return null;
	}
}
