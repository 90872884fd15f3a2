/* Stand-in for OpenDCS decodes.tsdb.DbCompParm: written from this project's callers. */
package decodes.tsdb;

import decodes.db.DataType;
import decodes.db.SiteName;

/**
 * One time-series parameter of a computation: its role name, the series key (SDI), interval,
 * table selector, time offset, and the algorithm's parameter type ("i" input, "id" input
 * delta, "o" output, ...).
 */
public class DbCompParm
{
	private String roleName;
	private SiteDatatype sdt;
	private String interval;
	private String tableSelector;
	private int deltaT;
	private String deltaTUnits = null;
	private String algoParmType = null;
	private int dataTypeId = -1;
	private int modelId = -1;

	public DbCompParm(String roleName, int sdi, String interval, String tableSelector, int deltaT)
	{
		this.roleName = roleName;
		this.sdt = new SiteDatatype(sdi);
		this.interval = interval;
		this.tableSelector = tableSelector;
		this.deltaT = deltaT;
	}

	public String getRoleName() { return roleName; }
	public String getInterval() { return interval; }
	public void setInterval(String interval) { this.interval = interval; }
	public String getTableSelector() { return tableSelector; }
	public void setTableSelector(String ts) { this.tableSelector = ts; }
	public int getDeltaT() { return deltaT; }
	public String getDeltaTUnits() { return deltaTUnits; }
	public void setDeltaTUnits(String u) { this.deltaTUnits = u; }
	public String getAlgoParmType() { return algoParmType; }
	public void setAlgoParmType(String t) { this.algoParmType = t; }
	public int getModelId() { return modelId; }
	public void setModelId(int modelId) { this.modelId = modelId; }

	/** True for an input type ("i", "id", ...); an unknown type counts as input. */
	public boolean isInput()
	{
		return algoParmType == null || algoParmType.toLowerCase().startsWith("i");
	}

	public int getSiteDataTypeId() { return sdt.getSDI(); }
	public void setSiteDataTypeId(int sdi) { sdt.setSDI(sdi); }
	public SiteDatatype getSiteDatatype() { return sdt; }
	public int getSiteId() { return sdt.getSiteId(); }
	public void setSiteId(int siteId) { sdt.setSiteId(siteId); }
	public void addSiteName(SiteName sn) { sdt.addSiteName(sn); }

	/** The site's first name, or null. */
	public SiteName getSiteName() { return sdt.getSiteName(null); }
	public SiteName getSiteName(String nameType) { return sdt.getSiteName(nameType); }

	public DataType getDataType() { return sdt.getDataType(); }
	public void setDataType(DataType dt)
	{
		sdt.setDataType(dt);
		if (dt != null)
			dataTypeId = dt.getId();
	}

	public int getDataTypeId()
	{
		return sdt.getDataType() != null ? sdt.getDataType().getId() : dataTypeId;
	}
	public void setDataTypeId(int id) { this.dataTypeId = id; }

	public String toString()
	{
		return roleName + "(" + algoParmType + ") SDI=" + getSiteDataTypeId() + " " + interval
			+ " " + tableSelector;
	}
}
