/* Stand-in for OpenDCS decodes.db.NetworkListEntry: written from this project's callers. */
package decodes.db;

/** One entry of a network list: a transport id with an optional name and description. */
public class NetworkListEntry
{
	public NetworkList parent;
	public String transportId;
	public String name;
	public String description;

	public NetworkListEntry(NetworkList parent, String transportId)
	{
		this.parent = parent;
		this.transportId = transportId;
	}
}
