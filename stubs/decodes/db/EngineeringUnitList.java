/* Stand-in for OpenDCS decodes.db.EngineeringUnitList: written from this project's callers. */
package decodes.db;

/** All engineering units of the database (table EngineeringUnit). */
public class EngineeringUnitList extends DbObjList<EngineeringUnit>
{
	public EngineeringUnitList(Database db)
	{
		super(db);
	}

	@Override
	protected void readFrom(DatabaseIO io)
		throws DatabaseException
	{
		io.readEngineeringUnitList(this);
	}

	/** @return the unit with this abbreviation, ignoring case, or null. */
	public EngineeringUnit get(String abbr)
	{
		readIfNeeded();
		for(EngineeringUnit eu : items)
			if (eu.abbr.equalsIgnoreCase(abbr))
				return eu;
		return null;
	}
}
