/* Stand-in for OpenDCS decodes.db.RoutingSpec: written from this project's callers. */
package decodes.db;

import java.util.Properties;

/** A routing spec: where data comes from, how it is formatted and where it goes. */
public class RoutingSpec
{
	public String name;
	public Properties properties = new Properties();
	public DataSource dataSource;
	public String outputFormat;
	public String outputTimeZoneAbbr;
	public String presentationGroupName;
	public String consumerType;
	public String consumerArg;
	/** Time strings such as "now - 1 hour", or null. */
	public String sinceTime;
	public String untilTime;
	public boolean enableEquations = false;
	private Database database;

	public RoutingSpec(String name)
	{
		this.name = name;
		this.database = Database.getDb();
	}

	public void setProperty(String name, String value) { properties.setProperty(name, value); }
	public String getProperty(String name) { return properties.getProperty(name); }
	public Database getDatabase() { return database; }

	@Override
	public String toString()
	{
		return name;
	}
}
