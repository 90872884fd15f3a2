/*
 * Holds the toolkit settings as one lazily created, shared instance whose properties are read from
 * the config file once, on first use. Getters return the stored value or a built-in default, and
 * expand environment variables unless asked not to. Setters change only the in-memory properties;
 * save() writes them all back to the same file.
 */
package com.pelrifen.dcstool;

import ilex.util.EnvExpander;
import ilex.util.Logger;
import ilex.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
The toolkit's settings, kept as properties in $DCSTOOL_HOME/dcstool.conf.
Getters given 'false' return the text as stored, for editing; the others
expand environment variables.
*/
public class DcsToolConfig
{
	private static DcsToolConfig _instance = null;
	private Properties props = new Properties();

	private DcsToolConfig()
	{
		try
		{
			FileInputStream fis = new FileInputStream(getConfigFilePath());
			try { props.load(fis); }
			finally { fis.close(); }
		}
		catch(IOException ex)
		{
			// A missing or unreadable file leaves the properties empty, so every getter returns
			// its default.
			Logger.instance().debug1("No toolkit config '" + getConfigFilePath()
				+ "' -- using defaults.");
		}
	}

	/**
	 * Synchronized so that concurrent first calls still build only one instance and read the file
	 * once.
	 */
	public static synchronized DcsToolConfig instance()
	{
		if (_instance == null)
			_instance = new DcsToolConfig();
		return _instance;
	}

	public String getDcsToolHome()
	{
		return EnvExpander.expand("$DCSTOOL_HOME");
	}

	public String getConfigFilePath()
	{
		return getDcsToolHome() + File.separator + "dcstool.conf";
	}

	/**
	 * The default is expanded too, so with expand true, '$DCSTOOL_HOME/procs' becomes the procs
	 * directory under the home.
	 */
	private String get(String name, String dflt, boolean expand)
	{
		String s = props.getProperty(name, dflt);
		return expand ? EnvExpander.expand(s) : s;
	}

	public String getRetProcDir() { return getRetProcDir(true); }
	public String getRetProcDir(boolean expand)
	{
		return get("retProcDir", "$DCSTOOL_HOME/procs", expand);
	}
	public void setRetProcDir(String s) { props.setProperty("retProcDir", s); }

	public boolean getUseEditDb()
	{
		return TextUtil.str2boolean(props.getProperty("useEditDb", "false"));
	}
	public void setUseEditDb(boolean tf) { props.setProperty("useEditDb", "" + tf); }

	public String getTextEditor() { return getTextEditor(true); }
	public String getTextEditor(boolean expand)
	{
		return get("textEditor", "gnotepad", expand);
	}
	public void setTextEditor(String s) { props.setProperty("textEditor", s); }

	public String getWebBrowser(boolean expand)
	{
		return get("webBrowser", "mozilla", expand);
	}
	public void setWebBrowser(String s) { props.setProperty("webBrowser", s); }

	public String getNetListDir(boolean expand)
	{
		return get("netListDir", "$DCSTOOL_HOME/netlist", expand);
	}
	public void setNetListDir(String s) { props.setProperty("netListDir", s); }

	/** @return the DECODES installation directory. */
	public String getDecodesHome()
	{
		return get("decodesHome", "$DECODES_INSTALL_DIR", true);
	}

	/** @return the DECODES properties file. */
	public String getDecodesPropFile()
	{
		// The default path is built from the already expanded DECODES home, and a stored value is
		// expanded as well.
		return get("decodesPropFile",
			getDecodesHome() + File.separator + "decodes.properties", true);
	}

	/** @return the URL that the update check reads. */
	public String getUpdateUrl()
	{
		// Has no default and no expansion: returns null when the file sets no updateUrl.
		return props.getProperty("updateUrl");
	}

	public void save()
		throws IOException
	{
		// Overwrites the config file under the current DCSTOOL_HOME; a failure to open or write it
		// is thrown to the caller.
		FileOutputStream fos = new FileOutputStream(getConfigFilePath());
		try { props.store(fos, "DCS Toolkit Configuration"); }
		finally { fos.close(); }
	}
}
