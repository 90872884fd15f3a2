/* Stand-in for OpenDCS decodes.decoder.Sensor: written from this project's callers. */
package decodes.decoder;

import decodes.db.ConfigSensor;
import decodes.db.DataType;
import decodes.db.Platform;
import decodes.db.Site;

import ilex.util.PropertiesUtil;

/** A sensor of one platform while decoding: its configuration, platform and site. */
public class Sensor
{
	private ConfigSensor configSensor;
	private Platform platform;
	/** The sensor's own site, when it differs from the platform's; else null. */
	private Site site;

	public Sensor(ConfigSensor configSensor, Platform platform, Site site)
	{
		this.configSensor = configSensor;
		this.platform = platform;
		this.site = site;
	}

	public String getName()
	{
		return configSensor.sensorName;
	}

	/** @return the display name of the sensor's own site, or null if it has none. */
	public String getSensorSiteName()
	{
		return site == null ? null : site.getDisplayName();
	}

	/** @return the sensor's own site, else the platform's. */
	public Site getSite()
	{
		return site != null ? site : platform == null ? null : platform.getSite();
	}

	/** @return the configuration property of that name (ignoring case), or null. */
	public String getProperty(String name)
	{
		return PropertiesUtil.getIgnoreCase(configSensor.properties, name);
	}

	/** @return the sensor's data type of that standard, else its first, else null. */
	public DataType getDataType(String std)
	{
		return configSensor.getDataType(std);
	}

	/** @return 'F' for a fixed interval, 'V' for variable. */
	public char getRecordingMode()
	{
		return configSensor.recordingMode;
	}

	/** @return seconds between samples. */
	public int getRecordingInterval()
	{
		return configSensor.recordingInterval;
	}

	public ConfigSensor getConfigSensor()
	{
		return configSensor;
	}
}
