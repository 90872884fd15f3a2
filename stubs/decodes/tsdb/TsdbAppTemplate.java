/* Stand-in for OpenDCS decodes.tsdb.TsdbAppTemplate: written from this project's callers. */
package decodes.tsdb;

import decodes.db.Database;
import decodes.sql.SqlDatabaseIO;
import decodes.util.CmdLineArgs;
import decodes.util.DecodesSettings;

import ilex.cmdline.StringToken;
import ilex.cmdline.TokenOptions;
import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Base of the programs that work on the time-series database. execute parses the arguments
 * (-c config file, -a application name, -m model run id, plus the subclass's own), reads
 * decodes.properties into DecodesSettings and the config file into DbCompConfig, creates the
 * database object named there (DbClassName), connects with the login from the config, opens
 * the DECODES database on the same connection, and runs the program. The connection is
 * closed when the process ends, so a program that leaves windows open keeps it.
 */
public abstract class TsdbAppTemplate
{
	/** The database of the program, shared by everything in the process. */
	public static TimeSeriesDb theDb = null;

	protected CmdLineArgs cmdLineArgs;
	protected StringToken cfgFileArg;
	protected StringToken appNameArg;
	protected StringToken modelRunArg;
	/** Set by a step that fails or refuses; execute then stops before running the program. */
	protected boolean abortExecute = false;
	public String appName = null;
	public int appId = -1;

	private static boolean closeHookAdded = false;

	public TsdbAppTemplate(String logName)
	{
		cmdLineArgs = new CmdLineArgs(false, logName);
		cfgFileArg = new StringToken("c", "Time-series database config file", "",
			TokenOptions.optSwitch, "$DECODES_INSTALL_DIR/comp.conf");
		cmdLineArgs.addToken(cfgFileArg);
		appNameArg = new StringToken("a", "Application name", "", TokenOptions.optSwitch,
			"utility");
		cmdLineArgs.addToken(appNameArg);
		modelRunArg = new StringToken("m", "Model run ID", "", TokenOptions.optSwitch, "");
		cmdLineArgs.addToken(modelRunArg);
	}

	/** Runs the program: see the class comment. */
	public void execute(String[] args)
		throws Exception
	{
		addCustomArgs(cmdLineArgs);
		cmdLineArgs.parseArgs(args);
		readDecodesProperties();
		if (abortExecute)
			return;
		initConfig();
		createDatabase();
		if (abortExecute)
			return;
		tryConnect();
		if (abortExecute)
		{
			closeDb();
			return;
		}
		synchronized (TsdbAppTemplate.class)
		{
			if (!closeHookAdded)
			{
				closeHookAdded = true;
				Runtime.getRuntime().addShutdownHook(new Thread(() -> closeDb()));
			}
		}
		runApp();
	}

	/** Adds the program's own command-line tokens; by default there are none. */
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
	}

	/** The work of the program, run once connected. */
	protected abstract void runApp()
		throws Exception;

	/** Reads decodes.properties (the -P file) into DecodesSettings; a missing file is logged. */
	protected void readDecodesProperties()
		throws Exception
	{
		String fn = cmdLineArgs.getPropertiesFile();
		Properties props = new Properties();
		try (FileInputStream fis = new FileInputStream(fn))
		{
			props.load(fis);
		}
		catch (IOException ex)
		{
			Logger.instance().warning("Cannot read DECODES properties '" + fn + "': " + ex
				+ " -- using defaults.");
		}
		DecodesSettings.instance().loadFromProperties(props);
	}

	/** Reads the config file named by -c into DbCompConfig. */
	public void initConfig()
		throws IOException
	{
		DbCompConfig.instance().loadConfig(EnvExpander.expand(cfgFileArg.getValue()));
	}

	/** Creates theDb from the class named by DbClassName in the config file. */
	public void createDatabase()
		throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		String cls = DbCompConfig.instance().DbClassName;
		if (cls == null || cls.trim().length() == 0)
			throw new ClassNotFoundException("The config file names no DbClassName.");
		try
		{
			theDb = (TimeSeriesDb)Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException ex)
		{
			if (ex instanceof ClassNotFoundException)
				throw (ClassNotFoundException)ex;
			InstantiationException ie = new InstantiationException("Cannot create " + cls + ": " + ex);
			ie.initCause(ex);
			throw ie;
		}
	}

	/**
	 * Connects theDb as the application of -a, with the username and password of the config
	 * file, or of the file its DbAuthFile names, and opens the DECODES database on the same
	 * connection. Returns false if that fails.
	 */
	public boolean tryConnect()
	{
		DbCompConfig cfg = DbCompConfig.instance();
		Properties login = new Properties();
		if (cfg.DbAuthFile != null && cfg.DbAuthFile.length() > 0)
		{
			String fn = EnvExpander.expand(cfg.DbAuthFile);
			try (FileInputStream fis = new FileInputStream(fn))
			{
				login.load(fis);
			}
			catch (IOException ex)
			{
				authFileEx(fn, ex);
				return false;
			}
		}
		else
		{
			if (cfg.username != null)
				login.setProperty("username", cfg.username);
			if (cfg.password != null)
				login.setProperty("password", cfg.password);
		}
		appName = appNameArg.getValue();
		try
		{
			appId = theDb.connect(appName, login);
			initDecodesDb();
			return true;
		}
		catch (BadConnectException ex)
		{
			badConnect(appName, ex);
			return false;
		}
	}

	/** Reports a failed connection and stops the program. */
	protected void badConnect(String appName, BadConnectException ex)
	{
		String msg = appName + " cannot connect to the database: " + ex.getMessage();
		System.err.println(msg);
		Logger.instance().failure(msg);
		abortExecute = true;
	}

	/** Reports an unreadable login file and stops the program. */
	protected void authFileEx(String authFileName, Exception ex)
	{
		String msg = "Cannot read the database login from '" + authFileName + "': " + ex;
		System.err.println(msg);
		Logger.instance().failure(msg);
		abortExecute = true;
	}

	/** Opens the DECODES database on the connection of theDb, unless one is open already. */
	protected void initDecodesDb()
	{
		if (Database.getDb() != null)
			return;
		Database db = new Database();
		SqlDatabaseIO io = new SqlDatabaseIO();
		io.useExternalConnection(theDb.getConnection(), theDb.getKeyGenerator(), appName);
		db.setDbIo(io);
		Database.setDb(db);
	}

	/** Closes the database connection. */
	public void closeDb()
	{
		if (theDb != null)
			theDb.closeConnection();
	}
}
