/* Stand-in for OpenDCS decodes.tsdb.CompFilter: written from this project's callers. */
package decodes.tsdb;

import java.util.Iterator;

/**
 * Criteria for listing computations: application, enabled state, and the site,
 * data type and interval of their parameters (-1 or null for any).
 */
public class CompFilter
{
	/** When true, a set interval code must match an interval of the computation's parms. */
	public static boolean doIntervalCheck = true;

	/** When true, filters may leave out the low-level (limit) computations. */
	protected boolean filterLowIds = false;

	private int appId = -1;
	private int siteId = -1;
	private int dataTypeId = -1;
	private String intervalCode = null;
	private boolean enabledOnly = false;

	public CompFilter()
	{
	}

	public int getAppId() { return appId; }
	public void setAppId(int appId) { this.appId = appId; }
	public int getSiteId() { return siteId; }
	public void setSiteId(int siteId) { this.siteId = siteId; }
	public int getDataTypeId() { return dataTypeId; }
	public void setDataTypeId(int dataTypeId) { this.dataTypeId = dataTypeId; }
	public String getIntervalCode() { return intervalCode; }
	public void setIntervalCode(String intervalCode) { this.intervalCode = intervalCode; }
	public void setEnabledOnly(boolean enabledOnly) { this.enabledOnly = enabledOnly; }

	/** True if the computation meets the application, enabled and interval criteria. */
	public boolean passes(DbComputation comp)
	{
		if (appId != -1 && comp.getAppId() != appId)
			return false;
		if (enabledOnly && !comp.isEnabled())
			return false;
		if (doIntervalCheck && intervalCode != null && intervalCode.length() > 0)
		{
			for (Iterator<DbCompParm> it = comp.getParms(); it.hasNext(); )
			{
				String intv = it.next().getInterval();
				if (intv != null && intv.equalsIgnoreCase(intervalCode))
					return true;
			}
			return false;
		}
		return true;
	}
}
