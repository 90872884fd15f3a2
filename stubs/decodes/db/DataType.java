/* Stand-in for OpenDCS decodes.db.DataType: written from this project's callers. */
package decodes.db;

/** A data type: a code within a standard (e.g. SHEF-PE "HG"). */
public class DataType
{
	private int id = Constants.undefinedId;
	private String standard;
	private String code;
	private String displayName;

	public DataType(String standard, String code)
	{
		this.standard = standard;
		this.code = code;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getStandard() { return standard; }
	public String getCode() { return code; }
	public String getDisplayName() { return displayName != null ? displayName : code; }
	public void setDisplayName(String dn) { displayName = dn; }

	/**
	 * Finds the data type in the database's set, matching standard and code ignoring case.
	 * An unknown type is made new (id -1) and added to the set, so that writing the set stores
	 * it. Without a database a new unattached type is returned.
	 */
	public static DataType getDataType(String standard, String code)
	{
		if (code == null)
			return null;
		Database db = Database.getDb();
		if (db == null)
			return new DataType(standard, code);
		DataType dt = db.dataTypeSet.get(standard, code);
		if (dt == null)
		{
			dt = new DataType(standard, code);
			db.dataTypeSet.add(dt);
		}
		return dt;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof DataType))
			return false;
		DataType dt = (DataType)o;
		return String.valueOf(standard).equalsIgnoreCase(String.valueOf(dt.standard))
			&& String.valueOf(code).equalsIgnoreCase(String.valueOf(dt.code));
	}

	@Override
	public int hashCode()
	{
		return (standard + ":" + code).toLowerCase().hashCode();
	}

	@Override
	public String toString()
	{
		return standard + ":" + code;
	}
}
