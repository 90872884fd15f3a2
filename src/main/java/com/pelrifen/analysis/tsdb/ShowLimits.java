/*
 * Command-line tool that reads the limits stored for the data id given as its positional argument
 * and prints them to standard output in Java properties format, under a header naming that id.
 */
package com.pelrifen.analysis.tsdb;

import decodes.util.CmdLineArgs;

import ilex.cmdline.StringToken;
import ilex.util.PropertiesUtil;

import java.util.Properties;

public class ShowLimits
	extends TempestTsdbAppTemplate
{
	private StringToken outArg;
	
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
		outArg = new StringToken("", "data-id", "", 3, "");
		cmdLineArgs.addToken(outArg);
	}

	public static void main( String[] args )
		throws Exception
	{
		new ShowLimits().execute(args);
	}
	
	public ShowLimits()
	{
		super(null);
	}

	@Override
	protected void runApp()
		throws Exception
	{
		// A blank or non-numeric argument makes parseInt throw NumberFormatException, which ends
		// the run.
		int dataId = Integer.parseInt(outArg.getValue().trim());
		Limits limits = getTsdb().readLimits(dataId);
		Properties props = new Properties();
		PropertiesUtil.storeInProps(limits, props, null);
		props.store(System.out, "Properties for Data ID = " + dataId);
	}
}
