/* Stand-in for OpenDCS decodes.tsdb.DbCompAlgorithm: written from this project's callers. */
package decodes.tsdb;

import java.util.ArrayList;
import java.util.Properties;

/** An algorithm record (cp_algorithm): name, executable class, parameters and properties. */
public class DbCompAlgorithm
{
	private int id = -1;
	private String name;
	private String execClass = null;
	private String comment = "";
	private Properties props = new Properties();
	private ArrayList<DbAlgoParm> parms = new ArrayList<DbAlgoParm>();

	public DbCompAlgorithm(String name)
	{
		this.name = name;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public String getExecClass() { return execClass; }
	public void setExecClass(String execClass) { this.execClass = execClass; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public Properties getProperties() { return props; }
	public void setProperty(String name, String value) { props.setProperty(name, value); }
	public ArrayList<DbAlgoParm> getParms() { return parms; }

	public void addParm(DbAlgoParm parm)
	{
		parms.add(parm);
	}

	/** The parameter of the given role, or null. */
	public DbAlgoParm getParm(String roleName)
	{
		for (DbAlgoParm p : parms)
			if (p.getRoleName().equalsIgnoreCase(roleName))
				return p;
		return null;
	}
}
