/*
 * Tests TempestTsdb against the test PostgreSQL database in three areas: connecting with the
 * default key generator, replacing a stored property, and expanding a time-series group built from
 * intersected subgroups. The first test changes the process-wide DbCompConfig and DecodesSettings
 * singletons and restores every changed field in finally, so other tests see the original
 * settings. The other tests open the utility connection through TsdbTestData and close it when
 * done.
 */
package com.pelrifen.analysis.tsdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;

import decodes.tsdb.DbCompConfig;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;
import decodes.util.DecodesSettings;

import java.util.ArrayList;
import java.util.Properties;

import org.junit.Test;

public class TempestTsdbTest
{
	/** With no key generator in tsdb.conf and a non-SQL DECODES database, the default is used. */
	@Test
	public void connectKeepsTheDefaultKeyGenerator()
		throws Exception
	{
		DbCompConfig cfg = DbCompConfig.instance();
		DecodesSettings settings = DecodesSettings.instance();
		// These are saved so the finally block can restore them even if connect throws.
		String keyGen = cfg.keyGeneratorClass, uri = cfg.DbUri, driver = cfg.JdbcDriverClass;
		int dbType = settings.editDatabaseTypeCode;
		cfg.keyGeneratorClass = null;
		cfg.DbUri = TestDb.URL;
		cfg.JdbcDriverClass = "org.postgresql.Driver";
		// DB_XML marks the DECODES database as non-SQL for this connect.
		settings.editDatabaseTypeCode = DecodesSettings.DB_XML;
		TempestTsdb db = new TempestTsdb();
		try
		{
			Properties login = new Properties();
			login.setProperty("username", TestDb.USER);
			login.setProperty("password", TestDb.PASSWORD);
			db.connect("utility", login);
			// A positive key for tsdb_severity shows that a key generator exists even though the
			// configured class was null.
			assertTrue(db.getKey("tsdb_severity") > 0);
		}
		finally
		{
			db.closeConnection();
			cfg.keyGeneratorClass = keyGen;
			cfg.DbUri = uri;
			cfg.JdbcDriverClass = driver;
			settings.editDatabaseTypeCode = dbType;
		}
	}

	/** Writing a property that exists replaces its value. */
	@Test
	public void writeTsdbPropertyReplacesAnExistingName()
		throws Exception
	{
		TempestTsdb db = TsdbTestData.open("utility");
		Properties p = new Properties();
		p.setProperty("tsdbTestProp", "one");
		db.writeTsdbProperty(p);
		p.setProperty("tsdbTestProp", "two");
		// The same name is written twice; reading it back must give the second value.
		db.writeTsdbProperty(p);
		assertEquals("two", db.readTsdbProperty().getProperty("tsdbTestProp"));
		db.closeConnection();
	}

	/** A group of a, b, c intersected with {a,b} and with {b,c} expands to b alone. */
	@Test
	public void expandTsGroupKeepsMembersOfEveryIntersectedGroup()
		throws Exception
	{
		DataDescriptor[] dds = new DataDescriptor[3];
		TsGroup all = new TsGroup(), ab = new TsGroup(), bc = new TsGroup();
		for (int i = 0; i < 3; i++)
		{
			dds[i] = new DataDescriptor();
			dds[i].setDataId(101 + i);
			all.addTsMember(dds[i]);
		}
		ab.addTsMember(dds[0]);
		ab.addTsMember(dds[1]);
		bc.addTsMember(dds[1]);
		bc.addTsMember(dds[2]);
		for (TsGroup g : new TsGroup[] { all, ab, bc })
			g.setTransient();
		ab.setGroupId(2);
		bc.setGroupId(3);
		// 'I' adds each subgroup as an intersection: {101,102,103} ∩ {101,102} ∩ {102,103} leaves
		// only 102.
		all.addSubGroup(ab, 'I');
		all.addSubGroup(bc, 'I');
		TempestTsdb db = TsdbTestData.open("utility");
		ArrayList<TimeSeriesIdentifier> members = db.expandTsGroup(all);
		db.closeConnection();
		assertEquals(1, members.size());
		assertEquals(102, members.get(0).getKey());
	}
}
