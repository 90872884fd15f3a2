/* Stand-in for OpenDCS decodes.db.DataSource: written from this project's callers. */
package decodes.db;

import java.util.ArrayList;

/**
 * A data source record (tables DataSource, DataSourceGroupMember): a name, a type (e.g. lrgs,
 * file, hotbackupgroup) and an argument string; a group type holds member sources in order.
 */
public class DataSource
{
	private int id = Constants.undefinedId;
	public String name;
	public String dataSourceType;
	public String dataSourceArg;
	/** Members of a group source, in sequence order. */
	public ArrayList<DataSource> groupMembers = new ArrayList<DataSource>();

	public DataSource(String name, String dataSourceType)
	{
		this.name = name;
		this.dataSourceType = dataSourceType;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }

	/** Puts a member at the given sequence position (0 = first), appending past the end. */
	public void addGroupMember(int seq, DataSource member)
	{
		if (member == null)
			return;
		if (seq < 0 || seq > groupMembers.size())
			groupMembers.add(member);
		else
			groupMembers.add(seq, member);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
