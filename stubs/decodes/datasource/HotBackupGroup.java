/* Part of the stand-in for OpenDCS decodes.datasource: the "hotbackupgroup" data source type, written from this project's callers. */
package decodes.datasource;

import decodes.db.DataSource;

import ilex.util.Logger;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A group of data sources in order of preference. The first member that initializes delivers
 * the messages; when it fails, the next one that initializes takes over for the rest of the run.
 */
public class HotBackupGroup extends DataSourceExec
{
	private ArrayList<DataSourceExec> members = new ArrayList<DataSourceExec>();
	private int active = -1;
	private Properties rsProps;
	private String since, until;

	public HotBackupGroup(DataSource rec)
		throws DataSourceException
	{
		super(rec);
		for(DataSource m : rec.groupMembers)
			if (m != null)
				members.add(DataSourceExec.makeDataSourceExec(m));
	}

	public void init(Properties rsProps, String since, String until)
		throws DataSourceException
	{
		this.rsProps = rsProps;
		this.since = since;
		this.until = until;
		active = -1;
		activateNext();
	}

	/** Initializes the members after the active one until one works. */
	private void activateNext()
		throws DataSourceException
	{
		for(int i = active + 1; i < members.size(); i++)
		{
			try
			{
				members.get(i).init(rsProps, since, until);
				active = i;
				Logger.instance().info("Data source '" + getActiveSource() + "' is active.");
				return;
			}
			catch(DataSourceException ex)
			{
				Logger.instance().warning("Data source '" + members.get(i).getActiveSource()
					+ "' cannot be used: " + ex.getMessage());
			}
		}
		active = members.size();
		throw new DataSourceException("No member of '" + dbDataSource.getName() + "' can be used.");
	}

	public RawMessage getRawMessage()
		throws DataSourceException
	{
		if (aborted || active < 0 || active >= members.size())
			return null;
		try
		{
			return members.get(active).getRawMessage();
		}
		catch(DataSourceEndException ex)
		{
			throw ex;
		}
		catch(DataSourceException ex)
		{
			Logger.instance().warning("Data source '" + getActiveSource() + "' failed: "
				+ ex.getMessage());
			members.get(active).close();
			activateNext();
			return null;
		}
	}

	public void close()
	{
		if (active >= 0 && active < members.size())
			members.get(active).close();
	}

	/** @return the active member's name, or "none". */
	public String getActiveSource()
	{
		return active >= 0 && active < members.size() ? members.get(active).getActiveSource()
			: "none";
	}

	public void abortGetRawMessage()
	{
		super.abortGetRawMessage();
		if (active >= 0 && active < members.size())
			members.get(active).abortGetRawMessage();
	}
}
