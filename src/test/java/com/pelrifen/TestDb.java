package com.pelrifen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The project's PostgreSQL for the tests: the database that scripts/db.sh creates (scripts/test.sh
 * recreates it before every run). TSDB_DB_NAME, TSDB_DB_USER, TSDB_DB_PASSWORD and TSDB_DB_PORT
 * choose another one, as they do for scripts/db.sh.
 */
public class TestDb
{
	public static final String NAME = env("TSDB_DB_NAME", "tsdb");
	public static final String USER = env("TSDB_DB_USER", "tsdb");
	public static final String PASSWORD = env("TSDB_DB_PASSWORD", "tsdb");
	public static final String URL = "jdbc:postgresql://localhost:" + env("TSDB_DB_PORT", "5432") + "/" + NAME;

	private static String env(String name, String dflt)
	{
		String v = System.getenv(name);
		return v == null || v.isEmpty() ? dflt : v;
	}

	/**
	 * Writes tsdb.conf and decodes.properties for this database into dir, as the examples in
	 * src/main/resources/config do, and returns tsdb.conf (pass it with -c, decodes.properties with -P).
	 */
	public static File writeConfig(File dir)
		throws IOException
	{
		dir.mkdirs();
		File conf = new File(dir, "tsdb.conf");
		write(conf, "DbClassName=com.pelrifen.analysis.tsdb.TempestTsdb\nDbUri=" + URL
			+ "\nJdbcDriverClass=org.postgresql.Driver\nkeyGeneratorClass=decodes.sql.SequenceKeyGenerator\n"
			+ "sqlTimeZone=UTC\nusername=" + USER + "\npassword=" + PASSWORD + "\n");
		write(new File(dir, "decodes.properties"), "editDatabaseType=SQL\neditDatabaseLocation=" + URL
			+ "\njdbcDriverClass=org.postgresql.Driver\nsqlKeyGenerator=decodes.sql.SequenceKeyGenerator\n"
			+ "dataTypeStdPreference=SHEF-PE\nlanguage=en\n");
		write(new File(dir, ".decodes.auth"), "username=" + USER + "\npassword=" + PASSWORD + "\n");
		return conf;
	}

	/** The -c and -P arguments for the config written into dir. */
	public static String[] configArgs(File dir)
		throws IOException
	{
		File conf = writeConfig(dir);
		return new String[] { "-c", conf.getPath(), "-P", new File(dir, "decodes.properties").getPath() };
	}

	public static Connection connect()
		throws SQLException
	{
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	/** Runs each statement, e.g. to put in a test's data. */
	public static void exec(String... sql)
		throws SQLException
	{
		try (Connection c = connect(); Statement st = c.createStatement())
		{
			for (String q : sql)
				st.execute(q);
		}
	}

	/** @return the first column of the query's first row, or null if it has none. */
	public static String query(String sql)
		throws SQLException
	{
		try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Points the Hibernate sessions (DCP-com store) at this database. */
	public static void useForHibernate()
	{
		System.setProperty("hibernate.connection.url", URL);
		System.setProperty("hibernate.connection.username", USER);
		System.setProperty("hibernate.connection.password", PASSWORD);
	}

	private static void write(File f, String text)
		throws IOException
	{
		try (FileWriter w = new FileWriter(f))
		{
			w.write(text);
		}
	}
}
