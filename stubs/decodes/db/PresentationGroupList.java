/* Stand-in for OpenDCS decodes.db.PresentationGroupList: written from this project's callers. */
package decodes.db;

import java.util.Iterator;

/** All presentation groups of the database. */
public class PresentationGroupList extends DbObjList<PresentationGroup>
{
	public PresentationGroupList(Database db)
	{
		super(db);
	}

	@Override
	protected void readFrom(DatabaseIO io)
		throws DatabaseException
	{
		io.readPresentationGroupList(this);
	}

	/** @return the group with this name, ignoring case, or null. */
	public PresentationGroup find(String name)
	{
		readIfNeeded();
		for(PresentationGroup pg : items)
			if (pg.groupName.equalsIgnoreCase(name))
				return pg;
		return null;
	}

	@Override
	public Iterator<PresentationGroup> iterator()
	{
		readIfNeeded();
		return super.iterator();
	}
}
