/* Stand-in for OpenDCS decodes.db.ConfigSensor: written from this project's callers. */
package decodes.db;

import java.util.ArrayList;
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
	/** The sensor's data types, one per standard (table ConfigSensorDataType). */
	public ArrayList<DataType> dataTypes = new ArrayList<DataType>();

	public ConfigSensor(PlatformConfig platformConfig, int sensorNumber)
	{
		this.platformConfig = platformConfig;
		this.sensorNumber = sensorNumber;
	}

	/** @return the data type of this standard (ignoring case), else the first, else null. */
	public DataType getDataType(String std)
	{
		for(DataType dt : dataTypes)
			if (std != null && std.equalsIgnoreCase(dt.getStandard()))
				return dt;
		return dataTypes.isEmpty() ? null : dataTypes.get(0);
	}

	@Override
	public String toString()
	{
		return sensorNumber + ":" + sensorName;
	}
}
