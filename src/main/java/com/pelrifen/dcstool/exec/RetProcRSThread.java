/*
 * Adapts the DECODES routing-spec thread to a retrieval process. It is owned by a RetProcExec and
 * shares that owner's RetProcStatus object. Before running, the owner calls
 * setValuesFromAdvancedTab and setSearchCriteriaNL. During the run, the loopStart hook checks the
 * owner's shutdown flag, reopens periodic output files and copies counters into the shared status,
 * writing it at most every two seconds. checkNetworkLists reloads the network lists named in the
 * search criteria when the database holds newer copies.
 */
package com.pelrifen.dcstool.exec;

import decodes.consumer.DataConsumerException;
import decodes.db.Database;
import decodes.db.DatabaseException;
import decodes.db.NetworkList;
import decodes.db.PresentationGroup;
import decodes.db.RoutingSpec;
import decodes.routing.RoutingSpecThread;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import lrgs.common.SearchCriteria;

/*
 * This handles low-level interactions with the routing spec and updates
 * the retrieval process status info when appropriate.
 */
public class RetProcRSThread
	extends RoutingSpecThread
{
	/**
	 * Network lists named by the search criteria file; stays null when no .sc file exists.
	 */
	private Vector<NetworkList> tmpNL;
	private long lastStatusWrite = 0L;
	private boolean cmdFinished = false;
	private int cmdTimeout = 60;
	private String module = "RetProcRSThread";

	RetProcExec retProcExec;
	
	/**
	 * Constructor.
	 * @param retProcExec the owning retrieval process
	 * @param rs the routing spec to run
	 */
	public RetProcRSThread(RetProcExec retProcExec, RoutingSpec rs)
	{
		super(rs);
		this.retProcExec = retProcExec;
		// The database is left open at quit, since the owner reuses it for later runs.
		doRoutingSpecCheck = false;
		setStatusFile(null);
		lastStatusWrite = 0L;
		closeDbOnQuit = false;
	}

	/**
	 *  Sets specified SearchCriteria Network List 
	 */
	public void setSearchCriteriaNL(File configFile, RetProcStatus rpstat)
	{
		File scFile = new File(configFile.getParentFile(),
				rpstat.getName() + ".sc");
		try
		{
			if (scFile.exists())
			{
				SearchCriteria sc = new SearchCriteria(scFile);
				tmpNL = new Vector<NetworkList>();
				for (Iterator<String> nli = sc.NetlistFiles.iterator();
						nli.hasNext();)
				{
					// An unknown name is retried without a ".nl" suffix ("basin.nl" becomes
					// "basin"); names still unresolved are skipped.
					String nlName = nli.next();
					NetworkList nl =
						Database.getDb().networkListList.getNetworkList(nlName);
					if ( nl == null )
					{
						int k = nlName.lastIndexOf(".nl");
						if (k != -1 )
						{
							String nm = nlName.substring(0,k);
							nl = Database.getDb().networkListList.getNetworkList(
									nm);
						}
					}
					if ( nl != null )
						tmpNL.add(nl);
				}
			}
		}
		catch(Exception ex)
		{
			Logger.instance().warning(
					module + ":setSearchCriteriaNL Can't access file '" + scFile.getPath() + "': " + ex);
		}
	}

	protected void initStatus()
	{
		RetProcStatus rsStatus = retProcExec.getStatus();	// linked
		// Seeds the day counters from the stored status, so today's totals continue across runs.
		numMsgsToday = rsStatus.msgsToday;
		numErrsToday = rsStatus.errsToday;
	}

	protected void loopStart()
	{
		// This is the owner's flag, so a signal or lock removal stops the routing spec at its next
		// loop pass.
		if (retProcExec.isShutdown())
		{
			shutdown();
			return;
		}

		RetProcStatus rsStatus = retProcExec.getStatus();	// linked
		if (retProcExec.checkForConfigChange())
		{
			shutdown();
			rsStatus.setIsRunning(false);
			return;
		}
		checkOutput();
		rsStatus.setIsRunning(true);

		copyStatus();

		// Write status at most every 2 seconds
		long now = System.currentTimeMillis();
		if (now - lastStatusWrite > 2000L)
		{
			try { rsStatus.writeToFile(); } 
			catch(IOException ex)
			{
				retProcExec.warning("Cannot write status: " + ex);
			}
			lastStatusWrite = now;
		}
	}

	public void copyStatus()
	{
		RetProcStatus rsStatus = retProcExec.getStatus();	// linked
		rsStatus.status = currentStatus;
		rsStatus.lastRetrieval = lastRecvTime;
		// Adds only the messages gained since the last copy: with msgsThisRun 10 and numMsgsRun
		// 14, 4 is added. execute resets msgsThisRun to 0, so the first copy adds the whole count.
		rsStatus.msgsThisHour += numMsgsRun - rsStatus.msgsThisRun;
		rsStatus.msgsThisRun = numMsgsRun;
		rsStatus.errsThisRun = numErrsRun;
		rsStatus.msgsToday = numMsgsToday;
		rsStatus.errsToday = numErrsToday;

		// Data Source Name
		if (source != null)
		{
			String s = source.getActiveSource();
			// Keeps the last real source name when the group reports "none".
			if (s != null && !s.equals("none"))
				rsStatus.dataSourceName = s;
		}
	}
	public void checkOutput()
	{
		// This relies on determineSchedule having created myFileSchedule, which it does whenever
		// whereToPutCode is OutputPeriodic.
		if (retProcExec.getConfig().whereToPutCode == RetProcConfig.OutputPeriodic && retProcExec.myFileSchedule.isTimeToRun())
		{
			retProcExec.myFileSchedule.justRan();
			try 
			{
				consumer.getActiveOutput();
				// Closes and reopens the same consumer argument on each due file-schedule time,
				// which starts a new output file for the period.
				consumer.close();
				consumer.open(rs.consumerArg, rs.properties);
			}
			catch(DataConsumerException ex)
			{
				retProcExec.failure("Cannot initialize consumer '" 
					+ rs.consumerType + "': " + ex.toString());
				// A reopen failure ends the routing spec, and the error status reaches the owner
				// through copyStatus.
				done = true;
				currentStatus = "ERROR-OutputInit";
				return;
			}
		}
	}

	public void shutdown()
	{
		super.shutdown();
		if (source != null)
			source.abortGetRawMessage();
	}

	/**
	 * Set properties to match advanced tab.
	 */
	public void setValuesFromAdvancedTab(RetProcConfig rsConfig)
	{

	    rs.enableEquations = rsConfig.enableComputation;
		applySensorLimits = !rsConfig.ignoreSensorLimits;

		if (rsConfig.configFile != null 
		 && rsConfig.configFile.trim().length() > 0)
			compConfigFile = EnvExpander.expand(rsConfig.configFile);
			
		if (rsConfig.presentationGroup != null)
			setPresentationGroup(rsConfig.presentationGroup);

		removeRedundantData = rsConfig.removeRedundantData;

		if (rsConfig.onlyExecuteScriptsNamed
		 && rsConfig.scriptsName != null && rsConfig.scriptsName.trim().length() > 0)
		{
			// Script names are split on single whitespace characters.
			String snames[] = rsConfig.scriptsName.split("\\s");
			for(int idx=0; idx<snames.length; idx++)
				addScriptName(snames[idx]);
		}

		if (rsConfig.otherProps != null)
		{
			Vector<String> v1 = new Vector<String>();
			Enumeration<?> e = rsConfig.otherProps.propertyNames();
			while(e.hasMoreElements())
			{
				v1.add((String)e.nextElement());
			}
			// Properties are applied in sorted name order, and only those starting with "props."
			// are used, with the prefix removed: "props.foo" sets "foo".
			Collections.sort(v1);
			for(Iterator<String> pnit = v1.iterator(); pnit.hasNext();)
			{
				String pn = pnit.next();
				String pv = rsConfig.otherProps.getProperty(pn);
				if (pn.equals("") 
				 || !pn.startsWith("props."))
					;// do nothing
				else
				{
					String pn2 = pn.substring(6);
					rs.setProperty(pn2, pv);
				}
			}
		}
	}


	private void setPresentationGroup(String pgName)
	{
		// The group object carries only its name.
		presentationGroup = new PresentationGroup();
		presentationGroup.groupName = pgName;
		rs.presentationGroupName = pgName;
	}

	protected void quit()
	{
		closeResources();
		retProcExec.info("Retrieval process '" + rs.name 
			+ "' terminating --------------------");
	}		

	protected void startupMsg()
	{
		retProcExec.info("Initializing routing spec");
	}

	/**
	 * Intentionally empty: status is written in loopStart through the owner's status file.
	 */
	protected void writeStatus()
	{
	}
	
	public void clear() {
		return;
	}

	/**
	 * Returns true only if at least one list was reloaded. A list is reloaded when its in-memory
	 * modify time is older than the database's; a list with no in-memory time is skipped.
	 */
	protected boolean checkNetworkLists()
	{
		if ( tmpNL == null )
			return false;
		try
		{
			boolean doLoad = false;
			for(Iterator<NetworkList> nli = tmpNL.iterator(); nli.hasNext();)
			{
				NetworkList nl = nli.next();
				Date dbLMT = rs.getDatabase().getDbIo().getNetworkListLMT(nl);
				if (dbLMT != null)
				{
					if (nl.lastModifyTime != null
					 && nl.lastModifyTime.compareTo(dbLMT) < 0)
					{
						nl.clear();
						nl.read();
						nl.prepareForExec();
						doLoad = true;
						Logger.instance().info(
								module + " Reloaded network list '"
							+ nl.name + "'");
					}
				}
			}
			return doLoad;
		}
		catch(DatabaseException ex)
		{
			Logger.instance().failure(module + 
				"Error reading network list: " + ex);
			// A database error is logged and treated as no change.
			return false;
		}
	}
}
