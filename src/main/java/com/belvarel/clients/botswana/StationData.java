package com.belvarel.clients.botswana;

/**
 * Holds one station for the station service: its site and the id of its
 * data logger.
 */
public class StationData {

	public String siteName;
	public String description;
	public String latitude;
	public String longitude;
	public String timezone;
	public String siteId;

	public String getSiteName() {
		return siteName;
	}

	public String getDescription() {
		return description;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getSiteId() {
		return siteId;
	}
}
