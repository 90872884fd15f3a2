/* Stand-in for OpenDCS decodes.db.Database: written from this project's callers. */
package decodes.db;

/** The DECODES database: its object lists, and the I/O object that fills them. */
public class Database
{
	private static Database _theDb = null;

	public final SiteList siteList;
	public final DataTypeSet dataTypeSet;
	public final EngineeringUnitList engineeringUnitList;
	public final UnitConverterSet unitConverterSet;
	public final DbEnumList enumList;
	public final PlatformList platformList;
	public final NetworkListList networkListList;
	public final PresentationGroupList presentationGroupList;
	public final DataSourceList dataSourceList;

	private DatabaseIO dbio = null;

	public Database()
	{
		siteList = new SiteList(this);
		dataTypeSet = new DataTypeSet(this);
		engineeringUnitList = new EngineeringUnitList(this);
		unitConverterSet = new UnitConverterSet(this);
		enumList = new DbEnumList(this);
		platformList = new PlatformList(this);
		networkListList = new NetworkListList(this);
		presentationGroupList = new PresentationGroupList(this);
		dataSourceList = new DataSourceList(this);
	}

	/** @return the database that the program works with, or null if none was set. */
	public static Database getDb() { return _theDb; }
	public static void setDb(Database db) { _theDb = db; }

	public DatabaseIO getDbIo() { return dbio; }
	public void setDbIo(DatabaseIO dbio) { this.dbio = dbio; }

	public PresentationGroupList getPresentationGroupList() { return presentationGroupList; }
}
