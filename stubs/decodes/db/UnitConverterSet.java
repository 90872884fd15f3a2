/* Stand-in for OpenDCS decodes.db.UnitConverterSet: written from this project's callers. */
package decodes.db;

/** The unit converters of the database (table UnitConverter). */
public class UnitConverterSet extends DbObjList<UnitConverter>
{
	public UnitConverterSet(Database db)
	{
		super(db);
	}

	@Override
	protected void readFrom(DatabaseIO io)
		throws DatabaseException
	{
		io.readUnitConverterSet(this);
	}

	/**
	 * @return a converter between the two units (ignoring case): identity for equal units, a
	 * stored one, or the inverse of a stored one the other way; null if none.
	 */
	public UnitConverter get(String fromAbbr, String toAbbr)
	{
		if (fromAbbr == null || toAbbr == null)
			return null;
		if (fromAbbr.equalsIgnoreCase(toAbbr))
			return new UnitConverter(fromAbbr, toAbbr, "none", null);
		readIfNeeded();
		for(UnitConverter uc : items)
			if (uc.fromAbbr.equalsIgnoreCase(fromAbbr) && uc.toAbbr.equalsIgnoreCase(toAbbr))
				return uc;
		for(UnitConverter uc : items)
			if (uc.fromAbbr.equalsIgnoreCase(toAbbr) && uc.toAbbr.equalsIgnoreCase(fromAbbr))
			{
				UnitConverter inv = uc.inverse();
				if (inv != null)
					return inv;
			}
		return null;
	}
}
