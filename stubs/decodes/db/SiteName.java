/* Stand-in for OpenDCS decodes.db.SiteName: written from this project's callers. */
package decodes.db;

/** One name of a site, of a given name type (e.g. "local", "nwshb5", "usgs"). */
public class SiteName
{
	private Site site;
	private String nameType;
	private String nameValue;
	private String usgsDbno;
	private String agencyCode;

	public SiteName(Site site, String nameType, String nameValue)
	{
		this.site = site;
		this.nameType = nameType;
		this.nameValue = nameValue;
	}

	public Site getSite() { return site; }
	public void setSite(Site site) { this.site = site; }
	public String getNameType() { return nameType; }
	public String getNameValue() { return nameValue; }
	public String getDisplayName() { return nameValue; }
	public String getUsgsDbno() { return usgsDbno; }
	public void setUsgsDbno(String dbno) { usgsDbno = dbno; }
	public String getAgencyCode() { return agencyCode; }
	public void setAgencyCode(String code) { agencyCode = code; }

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof SiteName))
			return false;
		SiteName sn = (SiteName)o;
		return nameType != null && nameType.equalsIgnoreCase(sn.nameType)
			&& nameValue != null && nameValue.equalsIgnoreCase(sn.nameValue);
	}

	@Override
	public int hashCode()
	{
		return (nameType + ":" + nameValue).toLowerCase().hashCode();
	}

	@Override
	public String toString()
	{
		return nameValue;
	}
}
