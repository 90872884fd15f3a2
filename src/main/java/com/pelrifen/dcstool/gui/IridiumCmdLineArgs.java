package com.pelrifen.dcstool.gui;

import decodes.util.CmdLineArgs;
import decodes.util.DecodesException;

import ilex.util.Logger;

import lrgs.gui.DecodesInterface;

/**
Command-line arguments of Station Contact: -d debug level (getDebugLevel),
-Y log time zone, -P DECODES properties file. It logs to standard error.
The first parse also opens the DECODES database named by the properties file,
which holds the Iridium e-mail settings and the platforms to contact.
*/
public class IridiumCmdLineArgs
	extends CmdLineArgs
{
	private boolean decodesOpen = false;

	/** @param appName name of the program, for messages */
	public IridiumCmdLineArgs(String appName)
	{
		super(true, null);
	}

	public void parseArgs(String[] args)
	{
		super.parseArgs(args);
		if (decodesOpen)
			return;
		try
		{
			DecodesInterface.initDecodes(getPropertiesFile(), false);
			decodesOpen = true;
		}
		catch(DecodesException ex)
		{
			Logger.instance().failure("Cannot initialize DECODES database: " + ex);
			throw new IllegalStateException("Cannot initialize DECODES database", ex);
		}
	}
}
