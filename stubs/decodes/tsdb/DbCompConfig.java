/* Stand-in for OpenDCS decodes.tsdb.DbCompConfig: written from this project's callers. */
package decodes.tsdb;

import ilex.util.EnvExpander;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings of the time-series database, read from tsdb.conf ("name=value" lines; names are
 * not case sensitive):
 * DbClassName (the TimeSeriesDb subclass to create), DbUri, JdbcDriverClass,
 * keyGeneratorClass, sqlTimeZone (default UTC), and the login: username and password, or
 * DbAuthFile naming a file that holds those two.
 */
public class DbCompConfig
{
	private static DbCompConfig _instance = null;

	public String DbClassName = null;
	public String DbUri = null;
	public String JdbcDriverClass = null;
	public String keyGeneratorClass = null;
	public String sqlTimeZone = "UTC";
	public String DbAuthFile = null;
	public String username = null;
	public String password = null;

	public static synchronized DbCompConfig instance()
	{
		if (_instance == null)
			_instance = new DbCompConfig();
		return _instance;
	}

	public String getSqlTimeZone()
	{
		return sqlTimeZone;
	}

	/** Reads the configuration file; values go through EnvExpander. */
	public void loadConfig(String fileName)
		throws IOException
	{
		Properties p = new Properties();
		try (FileInputStream fis = new FileInputStream(fileName))
		{
			p.load(fis);
		}
		for (String name : p.stringPropertyNames())
		{
			String v = EnvExpander.expand(p.getProperty(name).trim());
			String n = name.trim();
			if (n.equalsIgnoreCase("DbClassName"))
				DbClassName = v;
			else if (n.equalsIgnoreCase("DbUri"))
				DbUri = v;
			else if (n.equalsIgnoreCase("JdbcDriverClass"))
				JdbcDriverClass = v;
			else if (n.equalsIgnoreCase("keyGeneratorClass"))
				keyGeneratorClass = v;
			else if (n.equalsIgnoreCase("sqlTimeZone"))
				sqlTimeZone = v;
			else if (n.equalsIgnoreCase("DbAuthFile"))
				DbAuthFile = v;
			else if (n.equalsIgnoreCase("username"))
				username = v;
			else if (n.equalsIgnoreCase("password"))
				password = v;
		}
	}
}
