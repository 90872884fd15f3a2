package com.pelrifen.analysis.tsdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.TestDb;

import decodes.tsdb.DbCompConfig;
import decodes.util.DecodesSettings;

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
		String keyGen = cfg.keyGeneratorClass, uri = cfg.DbUri, driver = cfg.JdbcDriverClass;
		int dbType = settings.editDatabaseTypeCode;
		cfg.keyGeneratorClass = null;
		cfg.DbUri = TestDb.URL;
		cfg.JdbcDriverClass = "org.postgresql.Driver";
		settings.editDatabaseTypeCode = DecodesSettings.DB_XML;
		TempestTsdb db = new TempestTsdb();
		try
		{
			Properties login = new Properties();
			login.setProperty("username", TestDb.USER);
			login.setProperty("password", TestDb.PASSWORD);
			db.connect("utility", login);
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
		db.writeTsdbProperty(p);
		assertEquals("two", db.readTsdbProperty().getProperty("tsdbTestProp"));
		db.closeConnection();
	}
}
