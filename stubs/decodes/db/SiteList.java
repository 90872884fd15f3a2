/* Stand-in for OpenDCS decodes.db.SiteList: written from this project's callers. */
package decodes.db;

/** All sites of the database (tables Site, SiteName, Site_Property). */
public class SiteList extends DbObjList<Site>
{
	public SiteList(Database db)
	{
		super(db);
	}

	@Override
	protected void readFrom(DatabaseIO io)
		throws DatabaseException
	{
		io.readSiteList(this);
	}

	public Site getSiteById(int id)
	{
		if (!Site.explicitList)
			readIfNeeded();
		for(Site s : items)
			if (s.getId() == id)
				return s;
		return null;
	}

	/** @return the site having a name of this type and value (ignoring case), or null. */
	public Site getSite(String nameType, String nameValue)
	{
		if (!Site.explicitList)
			readIfNeeded();
		for(Site s : items)
		{
			SiteName sn = s.getName(nameType);
			if (sn != null && sn.getNameValue().equalsIgnoreCase(nameValue))
				return s;
		}
		return null;
	}
}
