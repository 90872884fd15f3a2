/* Stand-in for OpenDCS lrgs.lrgsmain.LrgsConfig: written from this project's callers. */
package lrgs.lrgsmain;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * The LRGS settings, read from a properties-style file (lrgs.conf: one name=value a line).
 * Each name sets the field of the same name (case ignored); other names are logged and ignored.
 */
public class LrgsConfig
{
	private static LrgsConfig _instance = null;

	// LRIT-DCS file input
	public String lritInputDirPath = null;
	public String lritFilePrefix = null;
	public String lritFileSuffix = null;
	public String lritDoneDir = null;
	public char lritHeaderType = '6';
	public boolean enableLritRecv = false;

	// Iridium SBD (Direct-IP MO) receive
	public boolean iridiumEnabled = false;
	public int iridiumPort = 10800;

	// DCP session interface
	public boolean enableDcpInterface = false;
	public String sessionCfgDir = null;
	public String sessionDoneDir = null;
	public boolean storeXmitRecords = false;

	/** URL of the optional LRGS database; null when there is none. */
	public String dbUrl = null;

	// Server
	public String archiveDir = "$LRGSHOME/archive";
	public int ddsListenPort = 16003;
	public boolean noTimeout = false;

	// DOMSAT protocol converter: the frames come from the card's device file.
	public int dpcPort = 17010;
	public String domsatDevice = "$LRGSHOME/domsat.dev";

	// GR3110 receiver
	private boolean enableGR3110Recv = false;
	private String GR3110SerialPort = "/dev/ttyS0";
	private String GR3110CaptureFile = null;
	private String GR3110SrcCode = "GR";
	private boolean GR3110ParityStrip = true;
	private String GR3110SatelliteCode = "M";
	private int GR3110Timeout = 120;

	private boolean loadDecodes = false;

	private String configFileName = "$LRGSHOME/lrgs.conf";
	private long lastLoadTime = 0L;
	private long fileLastModified = 0L;

	public static synchronized LrgsConfig instance()
	{
		if (_instance == null)
			_instance = new LrgsConfig();
		return _instance;
	}

	public void setConfigFileName(String name)
	{
		configFileName = name;
	}

	/** Reads the config file, replacing the values it names. */
	public synchronized void loadConfig()
		throws IOException
	{
		File f = new File(EnvExpander.expand(configFileName));
		Properties props = new Properties();
		FileInputStream fis = new FileInputStream(f);
		try { props.load(fis); }
		finally { fis.close(); }
		for (String name : props.stringPropertyNames())
			setMiscProp(name, props.getProperty(name).trim());
		fileLastModified = f.lastModified();
		lastLoadTime = System.currentTimeMillis();
		Logger.instance().info("LrgsConfig loaded '" + f.getPath() + "'");
	}

	/** Reloads the file if it changed since the last load. */
	public void checkConfig()
	{
		File f = new File(EnvExpander.expand(configFileName));
		if (f.exists() && f.lastModified() != fileLastModified)
		{
			try { loadConfig(); }
			catch(IOException ex)
			{
				Logger.instance().warning("LrgsConfig cannot reload '" + f.getPath() + "': " + ex);
			}
		}
	}

	public long getLastLoadTime()
	{
		return lastLoadTime;
	}

	/**
	 * Sets a setting by name, as a line of the config file does.
	 */
	public synchronized void setMiscProp(String name, String value)
	{
		for (Field fld : LrgsConfig.class.getDeclaredFields())
		{
			if (Modifier.isStatic(fld.getModifiers()) || !fld.getName().equalsIgnoreCase(name))
				continue;
			try
			{
				Class<?> t = fld.getType();
				if (t == String.class)
					fld.set(this, value);
				else if (t == boolean.class)
					fld.setBoolean(this, value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
						|| value.equalsIgnoreCase("on") || value.equals("1"));
				else if (t == int.class)
					fld.setInt(this, Integer.parseInt(value.trim()));
				else if (t == char.class)
					fld.setChar(this, value.length() > 0 ? value.charAt(0) : ' ');
				return;
			}
			catch(Exception ex)
			{
				Logger.instance().warning("LrgsConfig bad value '" + value + "' for " + name + ": " + ex);
				return;
			}
		}
		Logger.instance().debug1("LrgsConfig ignores unknown setting '" + name + "'");
	}

	public boolean getLoadDecodes()
	{
		return loadDecodes;
	}

	public boolean getEnableGR3110Recv()
	{
		return enableGR3110Recv;
	}

	public String getGR3110SerialPort()
	{
		return GR3110SerialPort;
	}

	public String getGR3110CaptureFile()
	{
		return GR3110CaptureFile;
	}

	public String getGR3110SrcCode()
	{
		return GR3110SrcCode;
	}

	public boolean getGR3110ParityStrip()
	{
		return GR3110ParityStrip;
	}

	public String getGR3110SatelliteCode()
	{
		return GR3110SatelliteCode;
	}

	/** @return the receive timeout in seconds. */
	public int getGR3110Timeout()
	{
		return GR3110Timeout;
	}
}
