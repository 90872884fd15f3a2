/* Stand-in for OpenDCS decodes.db.ConfigSensor: written from this project's callers. */
package decodes.db;

import java.util.Properties;

/** One sensor of a platform configuration (tables ConfigSensor, ConfigSensorProperty). */
public class ConfigSensor
{
	public PlatformConfig platformConfig;
	public int sensorNumber;
	public String sensorName;
	/** 'F' fixed interval, 'V' variable. */
	public char recordingMode = 'F';
	/** Seconds between samples, for fixed mode. */
	public int recordingInterval = 3600;
	/** Second of the day of the first sample. */
	public int timeOfFirstSample = 0;
	public Properties properties = new Properties();

	public ConfigSensor(PlatformConfig platformConfig, int sensorNumber)
	{
		this.platformConfig = platformConfig;
		this.sensorNumber = sensorNumber;
	}

	@Override
	public String toString()
	{
		return sensorNumber + ":" + sensorName;
	}
}
