package com.pelrifen.analysis;

import com.pelrifen.TestDb;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;

import decodes.db.Database;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.VarFlags;

import ilex.var.TimedVariable;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * Series put into the test database through TempestTsdb, for the status, corrections and
 * plot tests.
 */
public class TsTestData
{
	/**
	 * Connects a TempestTsdb as the programs do: TsdbAppTemplate.execute with -c and -P. The
	 * DECODES database another test may have left in this JVM is dropped first, so the program
	 * opens its own, as a new process does.
	 */
	public static TempestTsdb connect(File dir)
		throws Exception
	{
		Database.setDb(null);
		new TempestTsdbAppTemplate(null)
		{
			protected void runApp()
			{
			}
		}.execute(TestDb.configArgs(dir));
		return TempestTsdbAppTemplate.getTsdb();
	}

	/**
	 * Writes a numeric series on the site (made if new): values[i] with flags[i] (flags may be
	 * null) at start + i*stepMs; NaN leaves a gap. Returns its descriptor as read back.
	 */
	public static DataDescriptor series(TempestTsdb db, String site, String tsName, String units,
		String interval, Date start, long stepMs, double[] values, int[] flags)
		throws Exception
	{
		TestDb.exec("INSERT INTO DataType(standard, code) SELECT 'SHEF-PE', 'HG' WHERE NOT EXISTS "
			+ "(SELECT 1 FROM DataType WHERE standard = 'SHEF-PE' AND code = 'HG')");
		int siteId = db.lookupSiteID(site);
		if (siteId == -1)
		{
			try (Connection c = TestDb.connect();
				PreparedStatement ps = c.prepareStatement(
					"INSERT INTO Site(description) VALUES (?) RETURNING id"))
			{
				ps.setString(1, site + " site");
				ResultSet rs = ps.executeQuery();
				rs.next();
				siteId = rs.getInt(1);
				PreparedStatement sn = c.prepareStatement("INSERT INTO SiteName VALUES (?,'local',?,NULL,NULL)");
				sn.setInt(1, siteId);
				sn.setString(2, site);
				sn.execute();
			}
		}
		DataDescriptor dd = new DataDescriptor();
		dd.setSiteId(siteId);
		dd.setTsName(tsName);
		dd.setIntervalCode(interval);
		dd.setStatisticsCode("Observed");
		dd.setUnitsAbbr(units);
		dd.setDataTypeId(db.lookupDataType("SHEF-PE:HG").getId());
		db.writeDataDescriptor(dd);
		CTimeSeries cts = new CTimeSeries(dd.getDataId(), interval, "Observed");
		for (int i = 0; i < values.length; i++)
		{
			if (Double.isNaN(values[i]))
				continue;
			TimedVariable tv = new TimedVariable();
			tv.setTime(new Date(start.getTime() + i * stepMs));
			tv.setValue(values[i]);
			tv.setFlags(flags == null ? 0 : flags[i]);
			VarFlags.setToWrite(tv);
			cts.addSample(tv);
		}
		db.saveTimeSeries(cts);
		return db.readDataDescriptor(dd.getDataId());
	}
}
