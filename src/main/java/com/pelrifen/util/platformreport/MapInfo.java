/*
 * Holds one map point as plain strings, with no parsing or checks. Latitude and longitude stay as
 * the text they were given, so a value is never checked to be numeric or in range. Each getter
 * returns exactly what its setter stored, or null until the setter is called.
 */
package com.pelrifen.util.platformreport;

/**
 * One DCP shown on the map of GenerateStaticGoogleMap; coordinates are decimal degrees as text.
 */
public class MapInfo
{
	private String latitude;
	private String longitude;
	private String dcpAddress;
	private String nwsName;
	private String usgsStationNum;

	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	public String getDcpAddress()
	{
		return dcpAddress;
	}

	public void setDcpAddress(String dcpAddress)
	{
		this.dcpAddress = dcpAddress;
	}

	public String getNwsName()
	{
		return nwsName;
	}

	public void setNwsName(String nwsName)
	{
		this.nwsName = nwsName;
	}

	public String getUsgsStationNum()
	{
		return usgsStationNum;
	}

	public void setUsgsStationNum(String usgsStationNum)
	{
		this.usgsStationNum = usgsStationNum;
	}
}
