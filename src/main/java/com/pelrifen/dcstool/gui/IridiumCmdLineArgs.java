package com.pelrifen.dcstool.gui;

import decodes.util.CmdLineArgs;

/**
Command-line arguments of Station Contact: -d debug level (getDebugLevel),
-Y log time zone. It logs to standard error.
*/
public class IridiumCmdLineArgs
	extends CmdLineArgs
{
	/** @param appName name of the program, for messages */
	public IridiumCmdLineArgs(String appName)
	{
		super(true, null);
	}
}
