/*
 * Command-line tool that prints stored time series values. Each positional identifier becomes a
 * CTimeSeries, either from a numeric id or, with lookup type "name", from SiteName:ParamName.
 * makeTimeSeries resolves the site, then the data id, and exits the process on the first bad
 * input. runApp then fills each series from the database over the -S/-U period, which defaults to
 * the 48 hours ending now. For each series it prints the site names, the data type, the value
 * count and every sample with its flags in hex.
 */
package com.pelrifen.analysis.tsdb;

import decodes.db.DataType;
import decodes.db.SiteName;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.SiteDatatype;
import decodes.tsdb.TsdbAppTemplate;
import decodes.util.CmdLineArgs;

import ilex.cmdline.StringToken;
import ilex.util.IDateFormat;
import ilex.var.TimedVariable;

import java.util.Date;

public class ShowTimeSeries
	extends TsdbAppTemplate
{
	/**
	 * These tokens are registered in addCustomArgs and read in runApp and makeTimeSeries.
	 */
	private StringToken lookupTypeArg, outArg, sinceArg, untilArg;
	
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
		sinceArg = new StringToken("S", "Since Time", "", 16, "");
		cmdLineArgs.addToken(sinceArg);
		
		untilArg = new StringToken("U", "Until Time", "", 16, "");
		cmdLineArgs.addToken(untilArg);
		
		lookupTypeArg = new StringToken("L", "Lookup Type", "", 16, "id");
		cmdLineArgs.addToken(lookupTypeArg);
		
		outArg = new StringToken("", "time-series-identifiers", "", 7, "");
		cmdLineArgs.addToken(outArg);
	}

	public static void main( String[] args )
		throws Exception
	{
		new ShowTimeSeries().execute(args);
	}
	
	public ShowTimeSeries()
	{
		super(null);
	}

	@Override
	protected void runApp()
		throws Exception
	{
		// All identifiers are resolved before any values are read, so a bad identifier exits
		// before any output.
		CTimeSeries cts[] = new CTimeSeries[outArg.NumberOfValues()];
		for(int i=0; i<cts.length; i++)
			cts[i] = makeTimeSeries(outArg.getValue(i));

		// Now parse the period
		String s = sinceArg.getValue().trim();
		// The default start is 48 × 3,600,000 ms, which is 172,800,000 ms or two days before now.
		Date since = s.length() > 0 ? IDateFormat.parse(s) 
				: new Date(System.currentTimeMillis() - 48 * 3600000L);

		s = untilArg.getValue().trim();
		Date until = s.length() > 0 ? IDateFormat.parse(s) 
				: new Date(System.currentTimeMillis());

		for(CTimeSeries ts : cts)
		{
			// The count returned by fillTimeSeries is printed below as "Number of values".
			int n = theDb.fillTimeSeries(ts, since, until);
			SiteDatatype sdi = new SiteDatatype(ts.getSDI());
			// expandSDI fills in the site names and data type that are printed next.
			theDb.expandSDI(sdi);
			for(SiteName sn : sdi.getSiteNames())
				System.out.println("Site Name: " + sn);
			DataType dt = sdi.getDataType();
			System.out.println("Data Type: " + dt);
			
			System.out.println("Number of values: " + n);
			for(int idx=0; idx<ts.size(); idx++)
			{
				TimedVariable tv = ts.sampleAt(idx);
				// Flags print in hex; for example, 255 prints as 0xff.
				System.out.println(idx + ": " + tv.toString() + " 0x" + Integer.toHexString(tv.getFlags()));
			}
		}
	}

	private CTimeSeries makeTimeSeries(String tsid)
		throws Exception
	{
		// The lookup type is compared case-insensitively and defaults to "id".
		if (lookupTypeArg.getValue().equalsIgnoreCase("id"))
		{
			int id = Integer.parseInt(tsid.trim());
			return new CTimeSeries(id, "", "");
		}
		else if (lookupTypeArg.getValue().equalsIgnoreCase("name"))
		{
			// The argument splits at the first colon, so "Dam1:Stage:Hr" gives site "Dam1" and
			// parameter "Stage:Hr".
			int colon = tsid.indexOf(":");
			if (colon == -1)
			{
				System.out.println("Invalid time series arg '" + tsid + "'");
				System.out.println("Must be SiteName:ParamName");
				System.exit(1);
			}
			String siteName = tsid.substring(0, colon);
			int siteId = theDb.lookupSiteID(siteName);
			if (siteId == -1)
			{
				System.out.println("Invalid site name '" + siteName + "'");
				System.out.println("argument must be SiteName:ParamName");
				System.exit(1);
			}
			
			String parmName = tsid.substring(colon+1);
			// Name lookup needs theDb to be a TempestTsdb; any other type fails this cast.
			int dataId = ((TempestTsdb)theDb).lookupDataId(siteId, parmName);
			if (dataId == -1)
			{
				System.out.println("No such time series '" + tsid + "'");
				System.out.println("argument must be SiteName:ParamName");
				System.exit(1);
			}
			return new CTimeSeries(dataId, "", "");
		}
		else
		{
			System.out.println("Invalid lookup type '" + lookupTypeArg.getValue() + "'");
			System.out.println("Lookup type must be id or name");
			System.exit(1);
			// System.exit does not return, but the compiler still requires a return value here.
			return null;
		}
	}
}
