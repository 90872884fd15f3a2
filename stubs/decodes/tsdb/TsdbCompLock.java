/* Stand-in for OpenDCS decodes.tsdb.TsdbCompLock: written from this project's callers. */
package decodes.tsdb;

import java.util.Date;

/** The lock (cp_comp_proc_lock) a running computation process holds for its application. */
public class TsdbCompLock
{
	private int appId;
	private int pid;
	private String host;
	private Date heartbeat;
	private String status;

	public TsdbCompLock(int appId, int pid, String host, Date heartbeat, String status)
	{
		this.appId = appId;
		this.pid = pid;
		this.host = host;
		this.heartbeat = heartbeat;
		this.status = status;
	}

	public int getAppId() { return appId; }
	public int getPID() { return pid; }
	public String getHost() { return host; }
	public Date getHeartbeat() { return heartbeat; }
	public void setHeartbeat(Date d) { heartbeat = d; }
	public String getStatus() { return status; }
}
