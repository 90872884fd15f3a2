/* Stand-in for OpenDCS decodes.routing.RoutingSpecThread (a plain host, not the DECODES engine): written from this project's callers. */
package decodes.routing;

import decodes.consumer.DataConsumer;
import decodes.consumer.DataConsumerException;
import decodes.consumer.OutputFormatter;
import decodes.consumer.OutputFormatterException;
import decodes.datasource.DataSourceEndException;
import decodes.datasource.DataSourceException;
import decodes.datasource.DataSourceExec;
import decodes.datasource.RawMessage;
import decodes.datasource.UnknownPlatformException;
import decodes.db.Database;
import decodes.db.PresentationGroup;
import decodes.db.RoutingSpec;
import decodes.db.TransportMedium;
import decodes.decoder.DecodedMessage;
import decodes.decoder.DecoderException;
import decodes.decoder.PlainDecoder;
import decodes.sql.SqlDatabaseIO;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;
import ilex.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Runs one routing spec: its data source delivers raw messages, the plain decoder decodes them
 * (unless the output format works on raw messages), the output formatter named by the spec
 * writes them to the consumer named by the spec. Subclasses hook in at startupMsg, initStatus,
 * loopStart (top of each pass), writeStatus (after each message), checkNetworkLists (once a
 * minute) and quit (at the end).
 * <p>Routing-spec properties honoured: "nolimits" (true: no sensor limits), the consumer's
 * properties (ConsumerBefore, ConsumerAfter, filename, cmdAfterFile, PROCNAME) and the
 * formatter's own.</p>
 */
public class RoutingSpecThread extends Thread
{
	protected RoutingSpec rs;
	protected DataSourceExec source = null;
	protected DataConsumer consumer = null;
	protected OutputFormatter formatter = null;
	protected PresentationGroup presentationGroup = null;
	/** True to refuse a routing spec that lacks a data source, output format or consumer type. */
	protected boolean doRoutingSpecCheck = true;
	/** True to close the DECODES database connection when the spec ends. */
	protected boolean closeDbOnQuit = true;
	protected volatile boolean done = false;
	protected boolean applySensorLimits = true;
	/** True to drop a message already routed in this run (same medium id and time). */
	protected boolean removeRedundantData = false;
	protected long numMsgsToday = 0L;
	protected long numErrsToday = 0L;
	protected long numMsgsRun = 0L;
	protected long numErrsRun = 0L;
	/** Time (ms) the last message was received. */
	protected long lastRecvTime = 0L;
	protected String currentStatus = "Initializing";
	/** Config file of in-line computations; they are not run by this host. */
	protected String compConfigFile = null;

	private File statusFile = null;
	private ArrayList<String> scriptNames = new ArrayList<String>();
	private HashSet<String> routed = new HashSet<String>();

	public RoutingSpecThread(RoutingSpec rs)
	{
		super("RoutingSpec-" + rs.name);
		this.rs = rs;
	}

	/** @param f file for the status properties written after each message, or null for none */
	public void setStatusFile(File f)
	{
		statusFile = f;
	}

	/** Limits decoding to platforms whose transport medium uses one of the named scripts. */
	public void addScriptName(String name)
	{
		if (name != null && name.trim().length() > 0)
			scriptNames.add(name.trim());
	}

	public void shutdown()
	{
		done = true;
	}

	public void run()
	{
		startupMsg();
		initStatus();
		currentStatus = "Initializing";
		try
		{
			initComponents();
		}
		catch(Exception ex)
		{
			Logger.instance().failure("Routing spec '" + rs.name + "' cannot start: " + ex.getMessage());
			if (!currentStatus.startsWith("ERR"))
				currentStatus = "ERROR-Init";
			quit();
			return;
		}
		if (compConfigFile != null && rs.enableEquations)
			Logger.instance().warning("In-line computations of '" + compConfigFile
				+ "' are not run by this routing host.");
		boolean limits = applySensorLimits
			&& !TextUtil.str2boolean(PropertiesUtil.getIgnoreCase(rs.properties, "nolimits"));
		PlainDecoder decoder = new PlainDecoder(limits);
		long lastNlCheck = System.currentTimeMillis();
		currentStatus = "Running";
		while(!done)
		{
			loopStart();
			if (done)
				break;
			if (System.currentTimeMillis() - lastNlCheck > 60000L)
			{
				lastNlCheck = System.currentTimeMillis();
				checkNetworkLists();
			}
			RawMessage rm;
			try
			{
				rm = source.getRawMessage();
			}
			catch(DataSourceEndException ex)
			{
				Logger.instance().info("Routing spec '" + rs.name + "': " + ex.getMessage());
				currentStatus = "Done";
				break;
			}
			catch(DataSourceException ex)
			{
				Logger.instance().failure("Routing spec '" + rs.name + "' data source failed: "
					+ ex.getMessage());
				currentStatus = "ERROR-Source";
				break;
			}
			if (rm == null)
			{
				try { sleep(1000L); } catch(InterruptedException ex) { }
				continue;
			}
			lastRecvTime = System.currentTimeMillis();
			if (removeRedundantData && !routed.add(rm.getMediumId() + "@" + rm.getTimeStamp()))
				continue;
			numMsgsRun++;
			numMsgsToday++;
			processMessage(rm, decoder);
			writeStatus();
		}
		quit();
	}

	private void initComponents()
		throws DataSourceException, OutputFormatterException, DataConsumerException
	{
		if (doRoutingSpecCheck && (rs.dataSource == null || rs.outputFormat == null
		 || rs.consumerType == null))
		{
			currentStatus = "ERROR-Config";
			throw new DataSourceException("The routing spec lacks a data source, output format "
				+ "or consumer type.");
		}
		Database db = rs.getDatabase() != null ? rs.getDatabase() : Database.getDb();
		if (rs.presentationGroupName != null && db != null)
		{
			PresentationGroup pg = db.presentationGroupList.find(rs.presentationGroupName);
			if (pg != null)
				presentationGroup = pg;
		}
		String tzName = rs.outputTimeZoneAbbr;
		TimeZone tz = TimeZone.getTimeZone(tzName == null || tzName.trim().length() == 0
			? "UTC" : tzName.trim());
		currentStatus = "ERROR-Format";
		formatter = OutputFormatter.makeOutputFormatter(rs.outputFormat, tz, presentationGroup,
			rs.properties);
		currentStatus = "ERROR-OutputInit";
		consumer = DataConsumer.makeDataConsumer(rs.consumerType);
		consumer.open(rs.consumerArg, rs.properties);
		currentStatus = "ERROR-Source";
		source = DataSourceExec.makeDataSourceExec(rs.dataSource);
		source.init(rs.properties, rs.sinceTime, rs.untilTime);
		currentStatus = "Initializing";
	}

	/** Decodes (when needed), formats and hands on one message; failures count as errors. */
	private void processMessage(RawMessage rm, PlainDecoder decoder)
	{
		try
		{
			DecodedMessage dm;
			if (!formatter.requiresDecodedMessage())
				dm = new DecodedMessage(rm);
			else
			{
				if (!scriptNames.isEmpty())
				{
					TransportMedium tm = rm.getTransportMedium();
					if (tm.scriptName == null || !scriptNames.contains(tm.scriptName))
						return;
				}
				dm = decoder.decode(rm);
				if (presentationGroup != null)
					dm.formatSamples(presentationGroup);
			}
			formatter.writeMessage(dm, consumer);
		}
		catch(UnknownPlatformException | DecoderException | OutputFormatterException
			| DataConsumerException ex)
		{
			numErrsRun++;
			numErrsToday++;
			Logger.instance().warning("Routing spec '" + rs.name + "' skipped message from '"
				+ rm.getMediumId() + "': " + ex.getMessage());
		}
	}

	/** Closes data source, formatter (which may write a trailer) and consumer. */
	public void closeResources()
	{
		if (source != null)
			source.close();
		if (formatter != null)
			formatter.shutdown();
		if (consumer != null)
			consumer.close();
		source = null;
		formatter = null;
		consumer = null;
	}

	/** Called once at the start. */
	protected void startupMsg()
	{
		Logger.instance().info("Routing spec '" + rs.name + "' starting.");
	}

	/** Called once at the start to set the counters. */
	protected void initStatus()
	{
		numMsgsRun = numErrsRun = 0L;
	}

	/** Called at the top of each pass of the message loop. */
	protected void loopStart()
	{
	}

	/** Writes the counters to the status file, if there is one. */
	protected void writeStatus()
	{
		if (statusFile == null)
			return;
		Properties p = new Properties();
		p.setProperty("status", currentStatus);
		p.setProperty("msgsThisRun", "" + numMsgsRun);
		p.setProperty("errsThisRun", "" + numErrsRun);
		p.setProperty("lastRecvTime", "" + lastRecvTime);
		try (FileOutputStream fos = new FileOutputStream(statusFile))
		{
			p.store(fos, "Routing spec " + rs.name);
		}
		catch(IOException ex)
		{
			Logger.instance().warning("Cannot write status file '" + statusFile + "': " + ex);
		}
	}

	/** Reloads changed network lists. @return true if any was reloaded */
	protected boolean checkNetworkLists()
	{
		return false;
	}

	/** Called once at the end: closes everything and, if asked, the database connection. */
	protected void quit()
	{
		closeResources();
		Database db = rs.getDatabase();
		if (closeDbOnQuit && db != null && db.getDbIo() instanceof SqlDatabaseIO)
		{
			try { ((SqlDatabaseIO)db.getDbIo()).getConnection().close(); }
			catch(Exception ex) { }
		}
		Logger.instance().info("Routing spec '" + rs.name + "' ended: " + currentStatus);
	}
}
