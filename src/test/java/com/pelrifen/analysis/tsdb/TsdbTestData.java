package com.pelrifen.analysis.tsdb;

import com.pelrifen.TestDb;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.VarFlags;

import ilex.var.TimedVariable;

import java.util.Date;

/** Puts a test's sites, series and values into the test database through TempestTsdb. */
public class TsdbTestData
{
	/** A TempestTsdb on the test database, connected as the web and DCP-com code connect it. */
	public static TempestTsdb open(String appName)
		throws Exception
	{
		TempestTsdb db = new TempestTsdb();
		db.setConnection(TestDb.connect(), appName);
		return db;
	}

	/** A new site named name (unique per call: a suffix is added); returns its id. */
	public static int site(TempestTsdb db, String name)
		throws Exception
	{
		String n = name + System.nanoTime() % 1000000000L;
		TestDb.exec("INSERT INTO Site(description) VALUES ('" + n + "')",
			"INSERT INTO SiteName(siteid, nameType, siteName) VALUES (currval('SiteIdSeq'), 'local', '" + n + "')");
		return db.lookupSiteID(n);
	}

	/** The id of the SHEF-PE data type code, added if missing. */
	public static int dataType(String code)
		throws Exception
	{
		TestDb.exec("INSERT INTO DataType(standard, code) SELECT 'SHEF-PE', '" + code
			+ "' WHERE NOT EXISTS (SELECT 1 FROM DataType WHERE standard = 'SHEF-PE' AND code = '" + code + "')");
		TempestTsdb db = open("utility");
		try { return db.lookupDataType("SHEF-PE:" + code).getId(); }
		finally { db.closeConnection(); }
	}

	/** A new numeric series of the site, in feet unless units are given. */
	public static DataDescriptor series(TempestTsdb db, int siteId, String tsName, String code,
		String interval, String... units)
		throws Exception
	{
		DataDescriptor dd = new DataDescriptor();
		dd.setSiteId(siteId);
		dd.setTsName(tsName);
		dd.setIntervalCode(interval);
		dd.setStatisticsCode("Observed");
		dd.setDataTypeId(dataType(code));
		dd.setUnitsAbbr(units.length > 0 ? units[0] : "ft");
		dd.setIsNumeric(true);
		db.writeDataDescriptor(dd);
		return db.readDataDescriptor(dd.getDataId());
	}

	/** Stores values at the given times (ms) of the series. */
	public static void save(TempestTsdb db, DataDescriptor dd, long[] times, double[] values)
		throws Exception
	{
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), dd.getIntervalCode(), dd.getStatisticsCode());
		for (int i = 0; i < times.length; i++)
		{
			TimedVariable tv = new TimedVariable(values[i]);
			tv.setTime(new Date(times[i]));
			VarFlags.setToWrite(tv);
			ts.addSample(tv);
		}
		db.saveTimeSeries(ts);
	}

	/** The stored values of the series, oldest first. */
	public static CTimeSeries read(TempestTsdb db, DataDescriptor dd)
		throws Exception
	{
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), dd.getIntervalCode(), dd.getStatisticsCode());
		db.fillTimeSeries(ts, new Date(0L), new Date(System.currentTimeMillis() + 86400000L));
		ts.sort();
		return ts;
	}
}
