/* Stand-in for OpenDCS decodes.tsdb.CompAppInfo: written from this project's callers. */
package decodes.tsdb;

import java.util.Properties;

/** A loading application (hdb_loading_application): the program that writes or computes data. */
public class CompAppInfo
{
	private int appId = -1;
	private String appName = null;
	private String comment = "";
	private Properties props = new Properties();

	public CompAppInfo()
	{
	}

	public int getAppId() { return appId; }
	public void setAppId(int appId) { this.appId = appId; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public Properties getProperties() { return props; }
	public String getProperty(String name) { return props.getProperty(name); }
	public void setProperty(String name, String value) { props.setProperty(name, value); }
}
