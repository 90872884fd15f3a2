/* Stand-in for OpenDCS decodes.db.EngineeringUnit: written from this project's callers. */
package decodes.db;

/** A unit of measure: abbreviation, full name, family (e.g. English, Metric) and what it measures. */
public class EngineeringUnit
{
	public String abbr;
	public String name;
	public String family;
	public String measures;

	public EngineeringUnit(String abbr, String name, String family, String measures)
	{
		this.abbr = abbr;
		this.name = name;
		this.family = family;
		this.measures = measures;
	}

	public String getAbbr() { return abbr; }
	public String getName() { return name; }
	public String getFamily() { return family; }
	public String getMeasures() { return measures; }

	/**
	 * Finds the unit by abbreviation (ignoring case) in the database's list. An unknown unit
	 * is made with its abbreviation as name, and kept in the list when a database exists.
	 */
	public static EngineeringUnit getEngineeringUnit(String abbr)
	{
		if (abbr == null)
			abbr = "unknown";
		Database db = Database.getDb();
		EngineeringUnit eu = db != null ? db.engineeringUnitList.get(abbr) : null;
		if (eu == null)
		{
			eu = new EngineeringUnit(abbr, abbr, "univ", "unknown");
			if (db != null)
				db.engineeringUnitList.add(eu);
		}
		return eu;
	}

	@Override
	public String toString()
	{
		return abbr;
	}
}
