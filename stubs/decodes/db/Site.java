/* Stand-in for OpenDCS decodes.db.Site: written from this project's callers. */
package decodes.db;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/** A location, known by one or more typed names, with coordinates and properties. */
public class Site
{
	/** When true, the site list is read only when a program asks for it. */
	public static boolean explicitList = false;
	/** The name type shown as a site's display name when the site has one. */
	public static String preferredNameType = "local";

	private int id = Constants.undefinedId;
	private ArrayList<SiteName> names = new ArrayList<SiteName>();
	private String description;
	private Properties properties = new Properties();

	public String latitude;
	public String longitude;
	public String timeZoneAbbr;
	public String country;
	public String state;
	public String region;
	public double elevation = 0.0;
	public String elevationUnits;

	public Site()
	{
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	/** Adds a name, replacing any name of the same type. */
	public void addName(SiteName sn)
	{
		for(int i = 0; i < names.size(); i++)
			if (names.get(i).getNameType().equalsIgnoreCase(sn.getNameType()))
			{
				names.remove(i);
				break;
			}
		sn.setSite(this);
		names.add(sn);
	}

	/** @return the name of the given type, or null. */
	public SiteName getName(String nameType)
	{
		for(SiteName sn : names)
			if (sn.getNameType().equalsIgnoreCase(nameType))
				return sn;
		return null;
	}

	public ArrayList<SiteName> getNames() { return names; }

	/** @return the name of the preferred type, else the first name, else null. */
	public SiteName getPreferredName()
	{
		SiteName sn = getName(preferredNameType);
		if (sn == null && names.size() > 0)
			sn = names.get(0);
		return sn;
	}

	public String getDisplayName()
	{
		SiteName sn = getPreferredName();
		return sn != null ? sn.getNameValue() : ("unknownSite(" + id + ")");
	}

	public String getDescription() { return description; }
	public void setDescription(String desc) { description = desc; }

	/** @return the first line of the description, at most 60 characters, never null. */
	public String getBriefDescription()
	{
		if (description == null)
			return "";
		String s = description.trim();
		int nl = s.indexOf('\n');
		if (nl >= 0)
			s = s.substring(0, nl).trim();
		return s.length() > 60 ? s.substring(0, 60) : s;
	}

	/** @return the property with this name, ignoring case, or null. */
	public String getProperty(String name)
	{
		for(Enumeration<?> e = properties.propertyNames(); e.hasMoreElements(); )
		{
			String k = (String)e.nextElement();
			if (k.equalsIgnoreCase(name))
				return properties.getProperty(k);
		}
		return null;
	}

	public void setProperty(String name, String value) { properties.setProperty(name, value); }
	public Properties getProperties() { return properties; }

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof Site) || id == Constants.undefinedId)
			return false;
		return ((Site)o).id == id;
	}

	@Override
	public int hashCode()
	{
		return id == Constants.undefinedId ? System.identityHashCode(this) : id;
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
