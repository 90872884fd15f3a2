/* Stand-in for OpenDCS decodes.tsdb.CompAppInfo: written from this project's callers. */
package decodes.tsdb;

/** A loading application (hdb_loading_application): the program that writes or computes data. */
public class CompAppInfo
{
	private int appId = -1;
	private String appName = null;
	private String comment = "";

	public CompAppInfo()
	{
	}

	public int getAppId() { return appId; }
	public void setAppId(int appId) { this.appId = appId; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
}
