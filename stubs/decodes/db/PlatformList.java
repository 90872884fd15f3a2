/* Stand-in for OpenDCS decodes.db.PlatformList: written from this project's callers. */
package decodes.db;

import ilex.util.Logger;

/** The platforms of the database. Lookups of a platform not yet loaded go to the database. */
public class PlatformList extends DbObjList<Platform>
{
	public PlatformList(Database db)
	{
		super(db);
	}

	@Override
	protected void readFrom(DatabaseIO io)
		throws DatabaseException
	{
		io.readPlatformList(this);
	}

	public Platform getById(int id)
	{
		for(Platform p : items)
			if (p.getId() == id)
				return p;
		return null;
	}

	/** @return the platform having this transport medium, or null. */
	public Platform getPlatform(String mediumType, String mediumId)
	{
		for(Platform p : items)
		{
			TransportMedium tm = p.getTransportMedium(mediumType);
			if (tm != null && tm.getMediumId().equalsIgnoreCase(mediumId))
				return p;
		}
		if (db == null || db.getDbIo() == null)
			return null;
		try { return loadById(db.getDbIo().lookupPlatformId(mediumType, mediumId)); }
		catch(DatabaseException ex)
		{
			Logger.instance().warning("Platform lookup failed: " + ex);
			return null;
		}
	}

	/** @return the platform at this site with this designator (null matches none), or null. */
	public Platform findPlatform(Site site, String designator)
	{
		if (site == null)
			return null;
		for(Platform p : items)
			if (site.equals(p.getSite()) && sameDesignator(designator, p.getPlatformDesignator()))
				return p;
		if (db == null || db.getDbIo() == null)
			return null;
		try { return loadById(db.getDbIo().lookupPlatformId(site.getId(), designator)); }
		catch(DatabaseException ex)
		{
			Logger.instance().warning("Platform lookup failed: " + ex);
			return null;
		}
	}

	private static boolean sameDesignator(String a, String b)
	{
		if (a == null || a.length() == 0)
			return b == null || b.length() == 0;
		return a.equalsIgnoreCase(b);
	}

	private Platform loadById(int id)
		throws DatabaseException
	{
		if (id == Constants.undefinedId)
			return null;
		Platform p = new Platform(id);
		db.getDbIo().readPlatform(p);
		items.add(p);
		return p;
	}
}
