/* Stand-in for OpenDCS decodes.db.DataTypeSet: written from this project's callers. */
package decodes.db;

/** All data types of the database (table DataType). */
public class DataTypeSet extends DbObjList<DataType>
{
	public DataTypeSet(Database db)
	{
		super(db);
	}

	@Override
	protected void readFrom(DatabaseIO io)
		throws DatabaseException
	{
		io.readDataTypeSet(this);
	}

	/** Stores the types not yet in the database (id -1), giving each its new id. */
	public void write()
		throws DatabaseException
	{
		dbio().writeDataTypeSet(this);
	}

	/** @return the type with this standard and code, ignoring case, or null. */
	public DataType get(String standard, String code)
	{
		readIfNeeded();
		for(DataType dt : items)
			if (dt.getCode().equalsIgnoreCase(code)
			 && (standard == null || standard.equalsIgnoreCase(dt.getStandard())))
				return dt;
		return null;
	}

	public DataType getById(int id)
	{
		readIfNeeded();
		for(DataType dt : items)
			if (dt.getId() == id)
				return dt;
		return null;
	}
}
