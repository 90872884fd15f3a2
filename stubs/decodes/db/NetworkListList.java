/* Stand-in for OpenDCS decodes.db.NetworkListList: written from this project's callers. */
package decodes.db;

/** All network lists of the database. */
public class NetworkListList extends DbObjList<NetworkList>
{
	public NetworkListList(Database db)
	{
		super(db);
	}

	@Override
	protected void readFrom(DatabaseIO io)
		throws DatabaseException
	{
		io.readNetworkListList(this);
	}

	/** @return the list with this name, ignoring case, or null. */
	public NetworkList find(String name)
	{
		readIfNeeded();
		for(NetworkList nl : items)
			if (nl.name.equalsIgnoreCase(name))
				return nl;
		return null;
	}

	public NetworkList getNetworkList(String name)
	{
		return find(name);
	}
}
