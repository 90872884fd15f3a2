/* Stand-in for OpenDCS decodes.db.PlatformConfig: written from this project's callers. */
package decodes.db;

import java.util.ArrayList;
import java.util.Iterator;

/** A named platform configuration with its sensors (tables PlatformConfig, ConfigSensor). */
public class PlatformConfig
{
	private int id = Constants.undefinedId;
	public String configName;
	public String description;
	private ArrayList<ConfigSensor> sensors = new ArrayList<ConfigSensor>();

	public PlatformConfig(String configName)
	{
		this.configName = configName;
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return configName; }

	public void addSensor(ConfigSensor cs) { sensors.add(cs); }
	public Iterator<ConfigSensor> getSensors() { return sensors.iterator(); }

	public ConfigSensor getSensor(int sensorNumber)
	{
		for(ConfigSensor cs : sensors)
			if (cs.sensorNumber == sensorNumber)
				return cs;
		return null;
	}
}
