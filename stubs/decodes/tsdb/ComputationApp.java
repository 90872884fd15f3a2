/* Stand-in for the OpenDCS computation processor (decodes.tsdb.ComputationApp): a plain host,
   written from this project's algorithms and TempestTsdb. */
package decodes.tsdb;

import decodes.tsdb.algo.AW_AlgorithmBase;
import decodes.util.CmdLineArgs;

import ilex.cmdline.BooleanToken;
import ilex.cmdline.TokenOptions;
import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Runs the enabled computations of one application (-a, default "compproc"): it takes the
 * application's lock, reads the new data waiting in cp_comp_tasklist, runs each computation
 * that depends on it (its algorithm is the exec class of its cp_algorithm record), saves the
 * series the algorithms changed, and deletes the tasklist records. It polls every 5 seconds,
 * or once with -O.
 */
public class ComputationApp
	extends TsdbAppTemplate
{
	private BooleanToken onceArg;
	private HashMap<Integer, AW_AlgorithmBase> executives = new HashMap<Integer, AW_AlgorithmBase>();
	private HashMap<Integer, Date> loadedVersions = new HashMap<Integer, Date>();

	public ComputationApp()
	{
		super("compproc.log");
		appNameArg.setDefaultValue("compproc");
	}

	@Override
	protected void addCustomArgs(CmdLineArgs args)
	{
		onceArg = new BooleanToken("O", "Process the waiting data once and exit", "",
			TokenOptions.optSwitch, false);
		args.addToken(onceArg);
	}

	public static void main(String[] args)
		throws Exception
	{
		new ComputationApp().execute(args);
	}

	@Override
	protected void runApp()
		throws Exception
	{
		String host = "localhost";
		try { host = InetAddress.getLocalHost().getHostName(); }
		catch (Exception ex) { }
		TsdbCompLock lock = theDb.obtainCompProcLock(appId, (int)ProcessHandle.current().pid(), host);
		Logger.instance().info("Computation processor started for application " + appName
			+ " (id " + appId + ")");
		try
		{
			while (true)
			{
				runOnce();
				if (onceArg.getValue())
					break;
				Thread.sleep(5000L);
				theDb.checkCompProcLock(lock);
			}
		}
		catch (ConstraintException ex)
		{
			Logger.instance().info("Stopping: " + ex.getMessage());
		}
		finally
		{
			for (AW_AlgorithmBase algo : executives.values())
				algo.shutdown();
			try { theDb.releaseCompProcLock(lock); }
			catch (DbIoException ex) { }
		}
	}

	/**
	 * Processes the data now waiting for the application.
	 * @return the number of computations run.
	 */
	public int runOnce()
		throws DbIoException
	{
		DataCollection data = theDb.getNewDataSince(appId, null);
		if (data.getAllTimeSeries().isEmpty())
			return 0;
		HashSet<Integer> wanted = new HashSet<Integer>();
		HashSet<Integer> newSdis = new HashSet<Integer>();
		for (CTimeSeries ts : data.getAllTimeSeries())
		{
			wanted.addAll(ts.getDependentCompIds());
			newSdis.add(ts.getSDI());
		}
		CompFilter filter = new CompFilter();
		filter.setAppId(appId);
		filter.setEnabledOnly(true);
		int n = 0;
		for (DbComputation comp : theDb.listComputations(filter))
		{
			boolean triggered = wanted.contains(comp.getId());
			for (DbCompParm p : comp.getParmList())
				if (p.isInput() && wanted.isEmpty() && newSdis.contains(p.getSiteDataTypeId()))
					triggered = true;
			if (!triggered)
				continue;
			try
			{
				getExecutive(comp).apply(data);
				n++;
			}
			catch (Exception ex)
			{
				Logger.instance().warning("Computation '" + comp.getName() + "' failed: " + ex);
			}
		}
		for (CTimeSeries ts : data.getAllTimeSeries())
		{
			boolean changed = false;
			for (int i = 0; i < ts.size() && !changed; i++)
			{
				TimedVariable tv = ts.sampleAt(i);
				changed = VarFlags.mustWrite(tv) || VarFlags.mustDelete(tv);
			}
			if (changed)
			{
				try { theDb.saveTimeSeries(ts); }
				catch (BadTimeSeriesException ex)
				{
					Logger.instance().warning("Cannot save " + ts.getNameString() + ": " + ex);
				}
			}
		}
		theDb.releaseNewData(data);
		return n;
	}

	/** The algorithm object of a computation, made anew when the computation has changed. */
	private AW_AlgorithmBase getExecutive(DbComputation comp)
		throws Exception
	{
		AW_AlgorithmBase algo = executives.get(comp.getId());
		Date lmt = comp.getLastModified();
		if (algo != null && lmt != null && lmt.equals(loadedVersions.get(comp.getId())))
			return algo;
		if (comp.getAlgorithm() == null || comp.getAlgorithm().getExecClass() == null)
			throw new DbCompException("Computation '" + comp.getName() + "' has no algorithm class");
		algo = (AW_AlgorithmBase)Class.forName(comp.getAlgorithm().getExecClass().trim())
			.getDeclaredConstructor().newInstance();
		comp.setDataSourceId(theDb.getDataSourceId(appId, comp));
		algo.init(comp, theDb);
		executives.put(comp.getId(), algo);
		loadedVersions.put(comp.getId(), lmt);
		return algo;
	}
}
