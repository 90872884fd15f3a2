/* Stand-in for OpenDCS decodes.db.NetworkList: written from this project's callers. */
package decodes.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/** A named list of transport ids (tables NetworkList, NetworkListEntry). */
public class NetworkList
{
	private int id = Constants.undefinedId;
	public String name;
	public String transportMediumType = "goes";
	public String siteNameTypePref;
	public Date lastModifyTime;
	private ArrayList<NetworkListEntry> entries = new ArrayList<NetworkListEntry>();
	private HashSet<String> execIds = null;

	public NetworkList(String name)
	{
		this.name = name;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public void addEntry(NetworkListEntry nle) { entries.add(nle); }
	public Iterator<NetworkListEntry> iterator() { return entries.iterator(); }
	public int size() { return entries.size(); }

	/** Removes all entries. */
	public void clear()
	{
		entries.clear();
		execIds = null;
	}

	/** Reads this list's entries and modify time from the current database, by name. */
	public void read()
		throws DatabaseException
	{
		Database db = Database.getDb();
		if (db == null || db.getDbIo() == null)
			throw new DatabaseException("No database to read network list '" + name + "' from");
		db.getDbIo().readNetworkList(this);
	}

	/** Builds the lookup set used by contains(). */
	public void prepareForExec()
	{
		execIds = new HashSet<String>();
		for(NetworkListEntry nle : entries)
			execIds.add(nle.transportId.toUpperCase());
	}

	/** @return true if the list holds this transport id (ignoring case). */
	public boolean contains(String transportId)
	{
		if (execIds == null)
			prepareForExec();
		return transportId != null && execIds.contains(transportId.toUpperCase());
	}

	@Override
	public String toString()
	{
		return name;
	}
}
