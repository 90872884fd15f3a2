/* Stand-in for OpenDCS decodes.tsdb.DbComputation: written from this project's callers. */
package decodes.tsdb;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

/** A computation record (cp_computation) with its time-series parameters and properties. */
public class DbComputation
{
	private int id;
	private String name;
	private String comment = "";
	private int algorithmId = -1;
	private DbCompAlgorithm algorithm = null;
	private int appId = -1;
	private boolean enabled = false;
	private int groupId = -1;
	private Date lastModified = null;
	private Date validStart = null;
	private Date validEnd = null;
	private int dataSourceId = -1;
	private Properties props = new Properties();
	private ArrayList<DbCompParm> parms = new ArrayList<DbCompParm>();

	public DbComputation(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public int getAlgorithmId() { return algorithmId; }
	public void setAlgorithmId(int algorithmId) { this.algorithmId = algorithmId; }
	public DbCompAlgorithm getAlgorithm() { return algorithm; }
	public int getAppId() { return appId; }
	public void setAppId(int appId) { this.appId = appId; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public int getGroupId() { return groupId; }
	public void setGroupId(int groupId) { this.groupId = groupId; }
	public Date getLastModified() { return lastModified; }
	public void setLastModified(Date d) { this.lastModified = d; }
	public Date getValidStart() { return validStart; }
	public void setValidStart(Date d) { this.validStart = d; }
	public Date getValidEnd() { return validEnd; }
	public void setValidEnd(Date d) { this.validEnd = d; }

	/** The data source id under which outputs are written; set by the host that runs it. */
	public int getDataSourceId() { return dataSourceId; }
	public void setDataSourceId(int id) { this.dataSourceId = id; }

	/** Sets the algorithm and takes its id. */
	public void setAlgorithm(DbCompAlgorithm algo)
	{
		this.algorithm = algo;
		if (algo != null)
			algorithmId = algo.getId();
	}

	public Properties getProperties() { return props; }

	public String getProperty(String name)
	{
		return props.getProperty(name);
	}

	public void setProperty(String name, String value)
	{
		props.setProperty(name, value);
	}

	public Iterator<DbCompParm> getParms() { return parms.iterator(); }
	public ArrayList<DbCompParm> getParmList() { return parms; }

	/** Adds a parameter; one with the same role name is replaced. */
	public void addParm(DbCompParm parm)
	{
		for (int i = 0; i < parms.size(); i++)
			if (parms.get(i).getRoleName().equalsIgnoreCase(parm.getRoleName()))
			{
				parms.set(i, parm);
				return;
			}
		parms.add(parm);
	}

	public DbCompParm getParm(String roleName)
	{
		for (DbCompParm p : parms)
			if (p.getRoleName().equalsIgnoreCase(roleName))
				return p;
		return null;
	}

	public String toString()
	{
		return name;
	}
}
