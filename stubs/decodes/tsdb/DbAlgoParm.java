/* Stand-in for OpenDCS decodes.tsdb.DbAlgoParm: written from this project's callers. */
package decodes.tsdb;

/** A parameter role of an algorithm and its type ("i", "id", "o", ...). */
public class DbAlgoParm
{
	private String roleName;
	private String parmType;

	public DbAlgoParm(String roleName, String parmType)
	{
		this.roleName = roleName;
		this.parmType = parmType;
	}

	public String getRoleName() { return roleName; }
	public String getParmType() { return parmType; }
}
