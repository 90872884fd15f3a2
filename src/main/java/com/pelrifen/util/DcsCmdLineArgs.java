package com.pelrifen.util;

import decodes.util.CmdLineArgs;

/**
Command-line arguments of a DCS Toolkit program: besides its own tokens,
-d debug level, -Y log time zone, -l log file. The log goes to
$DCSTOOL_HOME/&lt;appName&gt;.log unless -l names another.
*/
public class DcsCmdLineArgs
	extends CmdLineArgs
{
	public DcsCmdLineArgs(String appName)
	{
		super(false, "$DCSTOOL_HOME/" + appName + ".log");
	}
}
