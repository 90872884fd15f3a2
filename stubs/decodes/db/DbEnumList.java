/* Stand-in for OpenDCS decodes.db.EnumList: written from this project's callers. */
package decodes.db;

/** All enumerations of the database (tables Enum, EnumValue). */
public class DbEnumList extends DbObjList<DbEnum>
{
	public DbEnumList(Database db)
	{
		super(db);
	}

	@Override
	protected void readFrom(DatabaseIO io)
		throws DatabaseException
	{
		io.readEnumList(this);
	}

	/** @return the enumeration with this name, ignoring case, or null. */
	public DbEnum getEnum(String name)
	{
		readIfNeeded();
		for(DbEnum e : items)
			if (e.enumName.equalsIgnoreCase(name))
				return e;
		return null;
	}
}
