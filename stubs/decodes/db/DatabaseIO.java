/* Stand-in for OpenDCS decodes.db.DatabaseIO: written from this project's callers. */
package decodes.db;

import java.util.Date;

/** Reads and writes the Database's objects from a storage (decodes.sql.SqlDatabaseIO for SQL). */
public abstract class DatabaseIO
{
	public abstract void readSiteList(SiteList list) throws DatabaseException;
	public abstract void readDataTypeSet(DataTypeSet set) throws DatabaseException;
	public abstract void writeDataTypeSet(DataTypeSet set) throws DatabaseException;
	public abstract void readEngineeringUnitList(EngineeringUnitList list) throws DatabaseException;
	public abstract void readUnitConverterSet(UnitConverterSet set) throws DatabaseException;
	public abstract void readEnumList(DbEnumList list) throws DatabaseException;
	public abstract void readPlatformList(PlatformList list) throws DatabaseException;
	public abstract void readPlatform(Platform p) throws DatabaseException;
	/** @return the id of the platform with this transport medium, or -1. */
	public abstract int lookupPlatformId(String mediumType, String mediumId) throws DatabaseException;
	/** @return the id of the platform at this site with this designator, or -1. */
	public abstract int lookupPlatformId(int siteId, String designator) throws DatabaseException;
	public abstract void readNetworkListList(NetworkListList list) throws DatabaseException;
	public abstract void readNetworkList(NetworkList nl) throws DatabaseException;
	/** @return the last modify time of the list as stored, or null if it isn't stored. */
	public abstract Date getNetworkListLMT(NetworkList nl) throws DatabaseException;
	public abstract void readPresentationGroupList(PresentationGroupList list) throws DatabaseException;
	public abstract void readDataSourceList(DataSourceList list) throws DatabaseException;
}
