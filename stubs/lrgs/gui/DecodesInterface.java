/* Stand-in for OpenDCS lrgs.gui.DecodesInterface: written from this project's callers. */
package lrgs.gui;

import decodes.db.Database;
import decodes.sql.KeyGeneratorFactory;
import decodes.sql.SqlDatabaseIO;
import decodes.util.DecodesException;
import decodes.util.DecodesSettings;
import ilex.util.EnvExpander;
import ilex.util.Logger;
import ilex.util.UserAuthFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens the DECODES database for the LRGS and its clients. The database is the SQL database
 * that decodes.properties names (editDatabaseLocation, a JDBC URL); the user name and password
 * come from the file .decodes.auth beside decodes.properties, when there is one.
 */
public class DecodesInterface
{
	/**
	 * Reads decodes.properties into DecodesSettings, connects to its database, installs it as
	 * Database.getDb() and reads enums, data types, units, sites, network lists and platforms.
	 * @param useEditDb whether the editable database is meant; there is only the one that
	 *        decodes.properties names, so both open it
	 */
	public static void initDecodes(String propFile, boolean useEditDb)
		throws DecodesException
	{
		File pf = new File(EnvExpander.expand(propFile));
		Properties props = new Properties();
		try (FileInputStream fis = new FileInputStream(pf))
		{
			props.load(fis);
		}
		catch(IOException ex)
		{
			throw new DecodesException("Cannot read DECODES properties '" + pf.getPath() + "': " + ex);
		}
		DecodesSettings settings = DecodesSettings.instance();
		settings.loadFromProperties(props);
		if (settings.editDatabaseTypeCode != DecodesSettings.DB_SQL)
			throw new DecodesException("DECODES database type '" + settings.editDatabaseType
				+ "' is not supported; only SQL is.");

		String user = null, password = null;
		File auth = new File(pf.getAbsoluteFile().getParentFile(), ".decodes.auth");
		if (auth.canRead())
		{
			UserAuthFile uaf = new UserAuthFile(auth.getPath());
			try
			{
				uaf.read();
				user = uaf.getUsername();
				password = uaf.getPassword();
			}
			catch(IOException ex)
			{
				throw new DecodesException("Cannot read '" + auth.getPath() + "': " + ex);
			}
		}

		String url = EnvExpander.expand(settings.editDatabaseLocation);
		try
		{
			Class.forName(settings.jdbcDriverClass);
			Connection conn = DriverManager.getConnection(url, user, password);
			Database db = new Database();
			SqlDatabaseIO dbio = new SqlDatabaseIO();
			dbio.useExternalConnection(conn,
				KeyGeneratorFactory.makeKeyGenerator(settings.sqlKeyGenerator, conn), "DECODES");
			db.setDbIo(dbio);
			Database.setDb(db);
			db.enumList.read();
			db.dataTypeSet.read();
			db.engineeringUnitList.read();
			db.siteList.read();
			db.networkListList.read();
			db.platformList.read();
		}
		catch(Exception ex)
		{
			throw new DecodesException("Cannot open DECODES database '" + url + "': " + ex);
		}
		Logger.instance().info("DECODES database '" + url + "' opened.");
	}

	/** Reads what decoding also needs: presentation groups and data sources. */
	public static void initializeForDecoding()
		throws DecodesException
	{
		Database db = Database.getDb();
		if (db == null)
			throw new DecodesException("No DECODES database is open.");
		try
		{
			db.presentationGroupList.read();
			db.dataSourceList.read();
		}
		catch(Exception ex)
		{
			throw new DecodesException("Cannot prepare DECODES for decoding: " + ex);
		}
	}
}
