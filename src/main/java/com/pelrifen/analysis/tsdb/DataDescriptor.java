package com.pelrifen.analysis.tsdb;

import decodes.db.DataType;
import decodes.db.EngineeringUnit;
import decodes.db.Platform;
import decodes.db.Site;
import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.util.DecodesSettings;

import ilex.util.Logger;

import java.util.Date;
import java.util.Properties;

/**
The Descriptor for time-series data as kept in the database.
This object contains all its metadata.
*/
public class DataDescriptor implements TimeSeriesIdentifier
{
	private int dataId;
	private int siteId;
	private String tsName;
	private String intervalCode;
	private String durationCode;
	private String statisticsCode;
	private String platformDesignator;
	private String decodesSensorName;
	private int tableNumber;
	private String unitsAbbr;
	private EngineeringUnit eu;
	private String description;
	private int flags;
	private int dataTypeId;
	private boolean isNumeric;
	private Date lastModified;
	private Date lastReadFromDb;
	private Site site;
	private Platform platform;
	private DataType dataType;
	private Limits limits;
	private String siteName;
	private Properties props;

	/**
	* Constructs a descriptor with the given data ID and empty metadata.
	*/
	public DataDescriptor( int dataId )
	{
		// durationCode and eu are not set here and keep their default of null. The -1 values for
		// siteId and dataTypeId below mark them as not yet known.
		siteName = null;
		props = new Properties();
		this.dataId = dataId;
		siteId = -1;
		tsName = null;
		intervalCode = null;
		statisticsCode = null;
		platformDesignator = null;
		decodesSensorName = null;
		tableNumber = 0;
		unitsAbbr = null;
		description = null;
		flags = 0;
		dataTypeId = -1;
		isNumeric = true;
		lastModified = null;
		lastReadFromDb = null;
		site = null;
		platform = null;
		dataType = null;
		limits = null;
	}

	public DataDescriptor()
	{
		this( -1 );
	}

	public int getDataId()
	{
		return dataId;
	}

	public int getSiteId()
	{
		return siteId;
	}
	
	public String getTsName()
	{
		return tsName;
	}

	public String getIntervalCode()
	{
		return intervalCode;
	}

	public String getDurationCode()
	{
		return durationCode;
	}

	public String getStatisticsCode()
	{
		return statisticsCode;
	}

	public String getPlatformDesignator()
	{
		return platformDesignator;
	}

	public String getDecodesSensorName()
	{
		return decodesSensorName;
	}

	public int getTableNumber()
	{
		return tableNumber;
	}

	public String getUnitsAbbr()
	{
		return unitsAbbr;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	/**
	* Returns the first sentence of the description.
	*/
	@Override
	public String getBriefDescription( )
	{
		// A null description gives an empty string rather than null.
		if (description == null)
			return "";
		int i;
		// The text is cut at the first '.', newline or carriage return. "Gauge height. Daily mean"
		// gives "Gauge height"; text with none of these is returned whole.
		for(i=0; i<description.length(); i++)
		{
			char ch = description.charAt(i);
			if (ch == '.' || ch == '\n' || ch == '\r')
				break;
		}
		return description.substring(0, i);
	}
	
	public int getFlags()
	{
		return flags;
	}

	@Override
	public int getDataTypeId()
	{
		return dataTypeId;
	}

	public boolean getIsNumeric()
	{
		return isNumeric;
	}

	public Date getLastModified()
	{
		return lastModified;
	}

	public Date getLastReadFromDb()
	{
		return lastReadFromDb;
	}

	public void setDataId( int dataId )
	{
		this.dataId = dataId;
	}

	public void setSiteId( int siteId )
	{
		this.siteId = siteId;
	}

	public void setTsName( String tsName )
	{
		this.tsName = tsName;
	}

	public void setIntervalCode( String intervalCode )
	{
		this.intervalCode = intervalCode;
	}

	public void setDurationCode( String dc )
	{
		durationCode = dc;
	}
	
	public void setStatisticsCode( String statisticsCode )
	{
		this.statisticsCode = statisticsCode;
	}

	public void setPlatformDesignator( String platformDesignator )
	{
		this.platformDesignator = platformDesignator;
	}

	public void setDecodesSensorName( String decodesSensorName )
	{
		this.decodesSensorName = decodesSensorName;
	}

	public void setTableNumber( int tableNumber )
	{
		this.tableNumber = tableNumber;
	}

	public void setUnitsAbbr( String unitsAbbr )
	{
		this.unitsAbbr = unitsAbbr;
	}

	@Override
	public void setDescription( String description )
	{
		this.description = description;
	}

	public void setFlags( int flags )
	{
		this.flags = flags;
	}

	public void setDataTypeId( int dataTypeId )
	{
		this.dataTypeId = dataTypeId;
	}

	public void setIsNumeric( boolean isNumeric )
	{
		this.isNumeric = isNumeric;
	}

	public void setLastModified( Date lastModified )
	{
		this.lastModified = lastModified;
	}

	public void setLastReadFromDb( Date lastReadFromDb )
	{
		this.lastReadFromDb = lastReadFromDb;
	}

	@Override
	public Site getSite( )
	{
		return site;
	}

	@Override
	public void setSite( Site site )
	{
		this.site = site;
		// The site must not be null. siteId is copied from it so the two always agree after this
		// call.
		siteId = site.getId();
	}

	public Platform getPlatform( )
	{
		return platform;
	}

	@Override
	public DataType getDataType( )
	{
		return dataType;
	}

	@Override
	public void setDataType( DataType dataType )
	{
		this.dataType = dataType;
		// The data type must not be null. dataTypeId is copied from it so the two stay in step.
		dataTypeId = dataType.getId();
	}

	@Override
	public String getDisplayName()
	{
		// With site display name "ABC" and tsName "Stage", this gives "ABC-Stage". Without a site
		// object, the numeric siteId stands in its place.
		return ((site == null) ? "(siteId=" + siteId + ")" :
						site.getDisplayName())
			+ "-" + tsName;
	}

	public String getDescriptiveName()
	{
		String ssn = (site == null ? "(siteId=" + siteId + ")" :
			site.getProperty("DescriptiveName"));
		// This is only reached when a site exists but has no DescriptiveName property; a missing
		// site has already produced the "(siteId=...)" text.
		if (ssn == null)
			ssn = site.getDisplayName();
		return ssn + " - " + tsName;
	}
	
	public String getPhoneticName()
	{
		return site != null ? site.getProperty("PhoneticName") : "";
	}

	/**
	 * Compare this descriptor to another TimeSeriesIdentifier for sorting
	 * purposes.  DataDescriptor's are sorted by their display name(),
	 * and finally by their numeric keys.
	 */
	@Override
	public int compareTo(TimeSeriesIdentifier other)
	{
		// Descriptors with the same display name are ordered by key.
		int cmp = getDisplayName().compareTo(other.getDisplayName());
		if (cmp != 0)
			return cmp;
		return getKey() - other.getKey();
	}

	/**
	 * The engineering units that should be used for this time series.
	 */
	public void setEU( EngineeringUnit eu )
	{
		this.eu = eu;
	}

	/**
	 * @return the Engineering Units of this time series.
	 */
	public EngineeringUnit getEU()
	{
		return eu;
	}

	/**
	 * Optional limits for this time series.
	 */
	public void setLimits( Limits limits )
	{
		this.limits = limits;
	}

	/**
	 * @return the limits for this time series.
	 */
	public Limits getLimits()
	{
		return limits;
	}

	/**
	 * @return A string uniquely identifying this time series.
	 */
	@Override
	public String getUniqueString()
	{
		// The format is site.datatype.interval.statcode, for example "ABC.HG.1Hour.Ave". A null
		// data type gives an empty segment, and a null interval or statistics code is appended as
		// the text "null".
		StringBuilder retval = new StringBuilder().append(getSiteName());
		retval.append(".").append(dataType != null
			? dataType.getCode() : "");
		retval.append(".").append(intervalCode);
		retval.append(".").append(statisticsCode);
		return retval.toString();
	}
	
	/**
	 * Set a unique string for this time series.
	 * @param s the unique string
	 */
	@Override
	public void setUniqueString(String s)
		throws BadTimeSeriesException
	{
		// The split is on a literal dot. Parts that are missing leave their fields unchanged, and
		// parts after the fourth are ignored. String.split drops trailing empty strings, so
		// "ABC.HG.." sets only site and data type.
		String parts[] = s.split("\\.");
		if (parts.length >= 1)
			setPart("site", parts[0]);
		if (parts.length >= 2)
			setPart("datatype", parts[1]);
		if (parts.length >= 3)
			setPart("interval", parts[2]);
		if (parts.length >= 4)
			setPart("StatisticsCode", parts[3]);
	}

	/**
	 * Each TimeSeriesIdentifier must have a unique key within its
	 * datastore.
	 * @return the key that uniquely identifies this item.
	 */
	@Override
	public int getKey()
	{
		return dataId;
	}
	
	/**
	 * @param key the key that uniquely identifies this item.
	 */
	@Override
	public void setKey(int key)
	{
		this.dataId = key;
	}
	
	/**
	 * @param part the part to set
	 * @param val the value
	 */
	@Override
	public void setPart(String part, String val)
	{
		if (part.equalsIgnoreCase("location")
				|| part.equalsIgnoreCase("site"))
			setSiteName(val);
		else if (part.equalsIgnoreCase("param")
				|| part.equalsIgnoreCase("datatype"))
		{
			// The new data type uses the standard from the DECODES settings, and setDataType then
			// takes dataTypeId from it.
			DataType dt =
				new DataType(DecodesSettings.instance().dataTypeStdPreference, val);
			setDataType(dt);
		}
		else if (part.equalsIgnoreCase("interval"))
			setInterval(val);
		else if (part.equalsIgnoreCase("duration"))
			setDurationCode(val);
		else if (part.equalsIgnoreCase("StatisticsCode")
				|| part.equalsIgnoreCase("statcode"))
			setStatisticsCode(val);
		else
			Logger.instance().warning("DataDescriptor setPart "
					+ part + ": invalid part");
	}

	/**
	 * Get a particular named part of the TSID
	 * @return the part, or null if part name is invalid.
	 */
	@Override
	public String getPart(String part)
	{
		if (part.equalsIgnoreCase("location")
				|| part.equalsIgnoreCase("site"))
			return getSiteName();
		else if (part.equalsIgnoreCase("param")
			|| part.equalsIgnoreCase("datatype"))
		{
			DataType dt = getDataType();
			return dt != null ? dt.getCode() : null;
		}
		else if (part.equalsIgnoreCase("interval"))
			return getInterval();
		else if (part.equalsIgnoreCase("duration"))
			return getDurationCode();
		else if (part.equalsIgnoreCase("StatisticsCode")
				|| part.equalsIgnoreCase("statcode"))
			return getStatisticsCode();
		else
		{
			Logger.instance().warning("DataDescriptor getPart "
					+ part + ": invalid part");
			return null;
		}
	}

	/**
	 * Set this TimeSeriesIdentifier's storage units.
	 * @param storageUnits the units abbreviation
	 */
	@Override
	public void setStorageUnits(String storageUnits)
	{
		this.eu = EngineeringUnit.getEngineeringUnit(storageUnits);
	}
	
	/**
	 * @return this TimeSeriesIdentifier's storage units.
	 */
	@Override
	public String getStorageUnits()
	{
		// eu must have been set, by setEU or setStorageUnits, before this is called.
		return this.eu.abbr;
	}

	/**
	 * Set the interval portion of this TSID.
	 * @param interval the interval string.
	 */
	@Override
	public void setInterval(String interval)
	{
		this.intervalCode = interval;
	}
	
	/**
	 * @return the interval portion of this TSID.
	 */
	@Override
	public String getInterval()
	{
		return intervalCode;
	}

	@Override
	public TimeSeriesIdentifier copyNoKey( )
	{
		// The copy keeps only the site, data type, interval, duration and statistics code. dataId
		// stays -1, and tsName, description, units, limits and properties are left unset. Site and
		// DataType objects are shared by reference.
		DataDescriptor dd = new DataDescriptor();
		dd.siteId = siteId;
		dd.site = site;
		dd.siteName = siteName;
		dd.intervalCode = intervalCode;
		dd.durationCode = durationCode;
		dd.statisticsCode = statisticsCode;
		dd.dataTypeId = dataTypeId;
		dd.dataType = dataType;
		return dd;
	}

	@Override
	public String getSiteName()
	{
		// An explicit site name takes precedence over the site's preferred name.
		if (siteName != null)
			return siteName;
		else
			return site != null ? site.getPreferredName().getNameValue() : null;
	}

	@Override
	public void setSiteName(String siteName)
	{
		// The site object is dropped so that getSiteName returns this name. siteId is left as it
		// was.
		site = null;
		this.siteName = siteName;
	}

	@Override
	public String getSiteDisplayName()
	{
		return site != null ? site.getDisplayName() : null;
	}

	@Override
	public void setDisplayName(String displayName)
	{
		// This sets only tsName. getDisplayName adds the site prefix, so the value does not
		// round-trip.
		this.setTsName(displayName);
	}

	public Properties getProperties()
	{
		return props;
	}
	
	public void setProperty(String name, String val)
	{
		props.setProperty(name, val);
	}

}
