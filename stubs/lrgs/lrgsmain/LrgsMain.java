/* Stand-in for OpenDCS lrgs.lrgsmain.LrgsMain: a plain host program written from this project's callers. */
package lrgs.lrgsmain;

import decodes.db.Database;
import decodes.util.CmdLineArgs;
import decodes.util.DecodesException;
import ilex.cmdline.StringToken;
import ilex.util.EnvExpander;
import ilex.util.Logger;
import ilex.util.ServerLock;
import ilex.util.ServerLockable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lrgs.archive.MsgArchive;
import lrgs.db.LrgsDatabaseThread;
import lrgs.gui.DecodesInterface;
import lrgs.ldds.DdsServer;

/**
 * The LRGS server host: reads lrgs.conf into LrgsConfig, opens the message archive, lets the
 * subclass add its inputs (addCustomFeatures), starts every input, serves DDS clients and writes
 * $LRGSHOME/lrgs.status every few seconds. It runs until its lock file ($LRGSHOME/lrgs.lock) is
 * removed. Options: -f config file (default $LRGSHOME/lrgs.conf).
 */
public class LrgsMain
	implements ServerLockable
{
	public static final String module = "LrgsMain";

	public static CmdLineArgs cmdLineArgs = new CmdLineArgs(false, "$LRGSHOME/lrgslog");
	static StringToken configFileArg = new StringToken("f", "config file", "", 16, "");
	static
	{
		cmdLineArgs.addToken(configFileArg);
	}

	/** Archive of all messages received by the inputs. */
	public MsgArchive msgArchive = null;

	protected JavaLrgsStatusProvider statusProvider;

	private ArrayList<LrgsInputInterface> inputs = new ArrayList<LrgsInputInterface>();
	private LrgsDatabaseThread dbThread = null;
	private DdsServer ddsServer = null;
	private volatile boolean shutdownFlag = false;

	public LrgsMain()
	{
		statusProvider = new JavaLrgsStatusProvider(this);
	}

	/** Hook for subclasses to add their own inputs and features. */
	protected void addCustomFeatures()
	{
	}

	public String getAppName()
	{
		return "LRGS";
	}

	/** Adds an input module; it is started by run(). */
	public void addInput(LrgsInputInterface input)
	{
		synchronized(inputs)
		{
			input.setSlot(inputs.size());
			inputs.add(input);
		}
		Logger.instance().info(module + " added input '" + input.getInputName() + "' in slot "
			+ input.getSlot());
	}

	ArrayList<LrgsInputInterface> getInputs()
	{
		synchronized(inputs)
		{
			return new ArrayList<LrgsInputInterface>(inputs);
		}
	}

	public synchronized LrgsDatabaseThread getDbThread()
	{
		if (dbThread == null)
			dbThread = new LrgsDatabaseThread(
				EnvExpander.expand(LrgsConfig.instance().archiveDir));
		return dbThread;
	}

	/** Runs the server until its lock file is removed. */
	public void run()
	{
		Logger.instance().info("============ " + getAppName() + " Starting ============");
		LrgsConfig cfg = LrgsConfig.instance();
		String cfgName = configFileArg.getValue();
		if (cfgName == null || cfgName.trim().length() == 0)
			cfgName = "$LRGSHOME/lrgs.conf";
		cfg.setConfigFileName(EnvExpander.expand(cfgName));
		try { cfg.loadConfig(); }
		catch(IOException ex)
		{
			Logger.instance().fatal(module + " Cannot read config file '" + cfgName + "': " + ex);
			return;
		}

		File lockFile = new File(EnvExpander.expand("$LRGSHOME/lrgs.lock"));
		ServerLock lock = new ServerLock(lockFile.getPath());
		if (!lock.obtainLock(this))
		{
			Logger.instance().fatal(module + " Lock file '" + lockFile.getPath()
				+ "' already taken. Is another LRGS already running?");
			return;
		}

		try
		{
			msgArchive = new MsgArchive(EnvExpander.expand(cfg.archiveDir));
		}
		catch(IOException ex)
		{
			Logger.instance().fatal(module + " Cannot open archive: " + ex);
			lock.releaseLock();
			return;
		}
		getDbThread();
		statusProvider.setSystemStatus("Running");
		statusProvider.setIsUsable(true);

		addCustomFeatures();

		if (cfg.getLoadDecodes())
		{
			try
			{
				DecodesInterface.initDecodes(
					EnvExpander.expand("$DECODES_INSTALL_DIR/decodes.properties"), true);
				DecodesInterface.initializeForDecoding();
			}
			catch(DecodesException ex)
			{
				Logger.instance().warning(module + " Cannot initialize DECODES DB: " + ex);
				Database.setDb(null);
			}
		}

		for (LrgsInputInterface in : getInputs())
		{
			try
			{
				in.initLrgsInput();
				in.enableLrgsInput(true);
			}
			catch(LrgsInputException ex)
			{
				Logger.instance().failure(module + " Input '" + in.getInputName()
					+ "' cannot start: " + ex);
			}
		}

		try
		{
			ddsServer = new DdsServer(cfg.ddsListenPort, this);
			ddsServer.start();
		}
		catch(IOException ex)
		{
			Logger.instance().failure(module + " Cannot listen for DDS on port "
				+ cfg.ddsListenPort + ": " + ex);
		}

		File statusFile = new File(EnvExpander.expand("$LRGSHOME/lrgs.status"));
		long lastStatus = 0L;
		while (!shutdownFlag)
		{
			long now = System.currentTimeMillis();
			if (now - lastStatus >= 5000L)
			{
				cfg.checkConfig();
				statusProvider.writeStatus(statusFile);
				lastStatus = now;
			}
			try { Thread.sleep(200L); }
			catch(InterruptedException ex) {}
		}

		Logger.instance().info(module + " shutting down.");
		statusProvider.setSystemStatus("Shutdown");
		statusProvider.setIsUsable(false);
		if (ddsServer != null)
			ddsServer.shutdown();
		for (LrgsInputInterface in : getInputs())
			in.shutdownLrgsInput();
		statusProvider.writeStatus(statusFile);
		msgArchive.close();
		lock.releaseLock();
		Logger.instance().info("============ " + getAppName() + " Exiting ============");
	}

	/** Called when the lock file is removed: ends run(). */
	public void lockFileRemoved()
	{
		shutdownFlag = true;
	}
}
