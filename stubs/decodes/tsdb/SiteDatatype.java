/* Stand-in for OpenDCS decodes.tsdb.SiteDatatype: written from this project's callers. */
package decodes.tsdb;

import decodes.db.DataType;
import decodes.db.SiteName;

import java.util.ArrayList;

/** A time-series key (SDI) with the site and data type it stands for, once expanded. */
public class SiteDatatype
{
	private int sdi;
	private int siteId = -1;
	private DataType dataType = null;
	private ArrayList<SiteName> siteNames = new ArrayList<SiteName>();

	public SiteDatatype(int sdi)
	{
		this.sdi = sdi;
	}

	public int getSDI() { return sdi; }
	public void setSDI(int sdi) { this.sdi = sdi; }
	public int getSiteId() { return siteId; }
	public void setSiteId(int siteId) { this.siteId = siteId; }
	public DataType getDataType() { return dataType; }
	public void setDataType(DataType dataType) { this.dataType = dataType; }
	public ArrayList<SiteName> getSiteNames() { return siteNames; }

	/** Adds a name; one of the same type is replaced. */
	public void addSiteName(SiteName sn)
	{
		for (int i = 0; i < siteNames.size(); i++)
			if (siteNames.get(i).getNameType().equalsIgnoreCase(sn.getNameType()))
			{
				siteNames.set(i, sn);
				return;
			}
		siteNames.add(sn);
	}

	/** The name of the given type, or the first name when the type is null; null if none. */
	public SiteName getSiteName(String nameType)
	{
		for (SiteName sn : siteNames)
			if (nameType == null || sn.getNameType().equalsIgnoreCase(nameType))
				return sn;
		return null;
	}

	public void clearAttributes()
	{
		siteId = -1;
		dataType = null;
		siteNames.clear();
	}
}
