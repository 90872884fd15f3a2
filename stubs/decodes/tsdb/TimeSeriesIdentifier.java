/* Stand-in for OpenDCS decodes.tsdb.TimeSeriesIdentifier: written from this project's callers. */
package decodes.tsdb;

import decodes.db.DataType;
import decodes.db.Site;

/** Identifies one time series in the database: its key, site, data type and named parts. */
public interface TimeSeriesIdentifier
	extends Comparable<TimeSeriesIdentifier>
{
	String getDescription();
	void setDescription(String description);
	String getBriefDescription();
	int getDataTypeId();
	Site getSite();
	void setSite(Site site);
	DataType getDataType();
	void setDataType(DataType dataType);
	String getDisplayName();
	void setDisplayName(String displayName);
	String getUniqueString();
	void setUniqueString(String s)
		throws BadTimeSeriesException;
	int getKey();
	void setKey(int key);
	String getPart(String part);
	void setPart(String part, String val);
	String getStorageUnits();
	void setStorageUnits(String storageUnits);
	String getInterval();
	void setInterval(String interval);
	TimeSeriesIdentifier copyNoKey();
	String getSiteName();
	void setSiteName(String siteName);
	String getSiteDisplayName();
}
