/* Stand-in for OpenDCS decodes.db.Platform: written from this project's callers. */
package decodes.db;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * A platform (a DCP at a site) with its transport media, configuration and properties
 * (tables Platform, TransportMedium, PlatformProperty, PlatformConfig, ConfigSensor).
 */
public class Platform
{
	private int id;
	private Site site;
	private String platformDesignator;
	public String description;
	public String agency;
	public boolean isProduction = false;
	public Properties properties = new Properties();
	private PlatformConfig config;
	private ArrayList<TransportMedium> transportMedia = new ArrayList<TransportMedium>();
	private HashMap<Integer, Site> sensorSites = new HashMap<Integer, Site>();

	public Platform()
	{
		this(Constants.undefinedId);
	}

	public Platform(int id)
	{
		this.id = id;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public Site getSite() { return site; }
	public void setSite(Site site) { this.site = site; }
	public String getPlatformDesignator() { return platformDesignator; }
	public void setPlatformDesignator(String d) { platformDesignator = d; }
	public PlatformConfig getConfig() { return config; }
	public void setConfig(PlatformConfig config) { this.config = config; }
	public String getConfigName() { return config != null ? config.configName : ""; }

	/** @return the site of this sensor when it differs from the platform's (PlatformSensor), else null. */
	public Site getSensorSite(int sensorNumber) { return sensorSites.get(sensorNumber); }
	public void setSensorSite(int sensorNumber, Site site) { sensorSites.put(sensorNumber, site); }

	/** Reads this platform, by its id, from the current database. */
	public void read()
		throws DatabaseException
	{
		Database db = Database.getDb();
		if (db == null || db.getDbIo() == null)
			throw new DatabaseException("No database to read platform " + id + " from");
		db.getDbIo().readPlatform(this);
	}

	public void addTransportMedium(TransportMedium tm) { transportMedia.add(tm); }
	/** Drops the media and sensor sites, before the platform is read again. */
	public void clearTransportMedia() { transportMedia.clear(); sensorSites.clear(); }
	public Iterator<TransportMedium> getTransportMedia() { return transportMedia.iterator(); }

	/**
	 * @return the medium of this type, ignoring case; "goes" also matches "goes-self-timed"
	 * and "goes-random". Null if none.
	 */
	public TransportMedium getTransportMedium(String mediumType)
	{
		if (mediumType == null)
			return null;
		for(TransportMedium tm : transportMedia)
			if (tm.getMediumType().equalsIgnoreCase(mediumType))
				return tm;
		for(TransportMedium tm : transportMedia)
			if (tm.getMediumType().toLowerCase().startsWith(mediumType.toLowerCase() + "-"))
				return tm;
		return null;
	}

	/** @return the GOES medium id if there is one, else the first medium's id, else null. */
	public String getPreferredTransportId()
	{
		TransportMedium tm = getTransportMedium("goes");
		if (tm == null && transportMedia.size() > 0)
			tm = transportMedia.get(0);
		return tm != null ? tm.getMediumId() : null;
	}

	/** @return the site name, with "-designator" appended when asked and one is set. */
	public String getSiteName(boolean withDesignator)
	{
		String sn = site != null ? site.getDisplayName() : null;
		if (sn == null)
			return null;
		if (withDesignator && platformDesignator != null && platformDesignator.length() > 0)
			sn = sn + "-" + platformDesignator;
		return sn;
	}

	public String getSiteName()
	{
		return getSiteName(true);
	}

	/** @return the site name and designator, or the preferred transport id without a site. */
	public String getDisplayName()
	{
		String sn = getSiteName(true);
		if (sn != null)
			return sn;
		String tid = getPreferredTransportId();
		return tid != null ? tid : ("platform-" + id);
	}

	/** @return the display name reduced to characters safe in a file name. */
	public String makeFileName()
	{
		return getDisplayName().replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** @return true when the platform property "diagnosticMode" is true (or yes/on/1). */
	public boolean isInDiagnosticMode()
	{
		String v = null;
		for(Enumeration<?> e = properties.propertyNames(); e.hasMoreElements(); )
		{
			String k = (String)e.nextElement();
			if (k.equalsIgnoreCase("diagnosticMode"))
				v = properties.getProperty(k);
		}
		if (v == null)
			return false;
		v = v.trim().toLowerCase();
		return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
