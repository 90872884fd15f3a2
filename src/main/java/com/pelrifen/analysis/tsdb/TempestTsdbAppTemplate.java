/*
 * Base for command-line apps that use the shared TempestTsdb: the constructor removes the
 * model-run argument and sets default config file and app name, and label descriptions are loaded
 * once into a static cache.
 */
package com.pelrifen.analysis.tsdb;

import decodes.tsdb.TsdbAppTemplate;
import decodes.util.DecodesSettings;

import ilex.util.LoadResourceBundle;

import java.util.ResourceBundle;

public abstract class TempestTsdbAppTemplate extends TsdbAppTemplate
{
	private static ResourceBundle labelDescriptions = null;

	public TempestTsdbAppTemplate(String appName)
	{
		super(appName);
		cmdLineArgs.rmToken(modelRunArg);
		cfgFileArg.setDefaultValue("$DECODES_INSTALL_DIR/tsdb.conf");
		appNameArg.setDefaultValue("utility");
	}
	
	public static TempestTsdb getTsdb()
	{
		return (TempestTsdb)theDb;
	}

	public ResourceBundle getLabelDescriptions()
	{
		DecodesSettings settings = DecodesSettings.instance();
		// Locking the settings singleton lets concurrent first callers load the bundle only once,
		// in the configured language.
		synchronized(settings)
		{
			if (labelDescriptions == null)
				labelDescriptions = LoadResourceBundle.getLabelDescriptions(
					"com/pelrifen/resources/tsedit", settings.language);
		}
		return labelDescriptions;
	}
}
