/* Stand-in for OpenDCS decodes.tsdb.algo.AW_AlgorithmBase: written from this project's callers. */
package decodes.tsdb.algo;

import decodes.db.SiteName;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbCompException;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;
import decodes.tsdb.DbIoException;
import decodes.tsdb.IntervalCodes;
import decodes.tsdb.IntervalIncrement;
import decodes.tsdb.ParmRef;
import decodes.tsdb.TimeSeriesDb;
import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NamedVariable;
import ilex.var.TimedVariable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Base of the computation algorithms. The host calls init(comp, tsdb) once, then apply(data)
 * with the new data of a run, and saves the series of the collection afterwards.
 *
 * Properties named by getPropertyNames() are set from the computation (or else algorithm)
 * properties into the public fields of the same name before initAWAlgorithm. For each time
 * slice the public double field of every input role holds the input's value, or a value for
 * which isMissing is true. Inputs of parm type "id" hold the change since one interval before
 * (the algorithm property deltaInterval, else the parm's interval). "&lt;role&gt;_MISSING"
 * chooses what a missing input does: fail (skip the slice; the default), ignore, prev, next,
 * interp or closest.
 *
 * TIME_SLICE runs a slice at each new input time. AGGREGATING runs the slices of each period
 * [begin, end) that holds new data and puts its outputs at the period begin. RUNNING_AGGREGATE
 * runs, for each new input time, the period (end - length, end] where end is that time rounded
 * up to the output interval, and puts its outputs at the end. The period length is the property
 * or field aggPeriodInterval ("hour", "day", "hour*16", ...), else the interval of the output
 * named by _aggPeriodVarRoleName (or the first output).
 */
public abstract class AW_AlgorithmBase
{
	protected TimeSeriesDb tsdb = null;
	protected DbComputation comp = null;
	protected AWAlgoType _awAlgoType = AWAlgoType.TIME_SLICE;
	protected Date _timeSliceBaseTime = null;
	protected Date _aggregatePeriodBegin = null;
	protected Date _aggregatePeriodEnd = null;
	protected String _aggPeriodVarRoleName = null;
	protected String aggregateTimeZone = null;
	protected SimpleDateFormat debugSdf;
	/** Values of different inputs within this many seconds belong to one slice. */
	protected int roundSec = 10;
	/** When true, a delta input may be interpolated at the earlier time. */
	protected boolean interpDeltas = false;
	/** The most intervals across which a value is interpolated. */
	protected int maxInterpIntervals = 10;

	private HashMap<String, ParmRef> parmRefs = new HashMap<String, ParmRef>();
	private HashMap<String, TimedVariable> sliceInputs = new HashMap<String, TimedVariable>();
	private Date outputTime = null;

	public AW_AlgorithmBase()
	{
		debugSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
		debugSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	protected abstract void initAWAlgorithm()
		throws DbCompException;

	protected abstract void beforeTimeSlices()
		throws DbCompException;

	protected abstract void doAWTimeSlice()
		throws DbCompException;

	protected abstract void afterTimeSlices()
		throws DbCompException;

	public abstract String[] getInputNames();

	public abstract String[] getOutputNames();

	public abstract String[] getPropertyNames();

	/** Called by the host when it stops using the algorithm. */
	public void shutdown()
	{
	}

	//========================= Host side =========================

	/** Takes the computation and database, sets the property fields and initializes. */
	public void init(DbComputation comp, TimeSeriesDb tsdb)
		throws DbCompException
	{
		this.comp = comp;
		this.tsdb = tsdb;
		for (String name : getPropertyNames())
		{
			String v = getProperty(name);
			if (v != null)
				setField(name, v);
		}
		String tz = getProperty("aggregateTimeZone");
		if (tz != null)
			aggregateTimeZone = tz;
		initAWAlgorithm();
	}

	/** A computation property, else an algorithm property (names ignore case), else null. */
	private String getProperty(String name)
	{
		String v = findIgnoreCase(comp.getProperties(), name);
		if (v == null && comp.getAlgorithm() != null)
			v = findIgnoreCase(comp.getAlgorithm().getProperties(), name);
		return v;
	}

	private static String findIgnoreCase(Properties p, String name)
	{
		for (String n : p.stringPropertyNames())
			if (n.equalsIgnoreCase(name))
				return p.getProperty(n);
		return null;
	}

	private void setField(String name, String v)
		throws DbCompException
	{
		try
		{
			Field f = getClass().getField(name);
			Class<?> t = f.getType();
			v = v.trim();
			if (t == double.class)
				f.setDouble(this, Double.parseDouble(v));
			else if (t == long.class)
				f.setLong(this, Long.parseLong(v));
			else if (t == int.class)
				f.setInt(this, Integer.parseInt(v));
			else if (t == boolean.class)
				f.setBoolean(this, v.toLowerCase().startsWith("t") || v.toLowerCase().startsWith("y"));
			else if (t == String.class)
				f.set(this, v);
		}
		catch (NoSuchFieldException ex)
		{
			warning("No public field for property '" + name + "'");
		}
		catch (Exception ex)
		{
			throw new DbCompException("Bad value '" + v + "' for property '" + name + "': " + ex);
		}
	}

	private Object getFieldValue(String name)
	{
		try { return getClass().getField(name).get(this); }
		catch (Exception ex) { return null; }
	}

	/**
	 * Runs the computation on the data: joins each parm to its series in the collection (adding
	 * series that are not there), reads the stored values around the new ones, runs the time
	 * slices, and leaves the outputs (and changed input flags) in the series flagged to write.
	 */
	public void apply(DataCollection data)
		throws DbCompException, DbIoException
	{
		parmRefs.clear();
		for (DbCompParm parm : comp.getParmList())
		{
			CTimeSeries ts = tsdb.getTimeSeriesFor(data, parm.getSiteDataTypeId(), parm.getInterval(),
				parm.getTableSelector(), parm.getModelId());
			if (ts == null)
				throw new DbCompException("No time series for parm " + parm);
			parmRefs.put(parm.getRoleName().toLowerCase(), new ParmRef(parm.getRoleName(), parm, ts));
		}

		// New values of the inputs: those read from the tasklist, or all if none is marked.
		TreeSet<Date> triggers = new TreeSet<Date>();
		boolean anyMarked = false;
		for (String role : getInputNames())
		{
			ParmRef pr = getParmRef(role);
			if (pr != null)
				for (int i = 0; i < pr.timeSeries.size(); i++)
					if (VarFlags.wasAdded(pr.timeSeries.sampleAt(i)))
						anyMarked = true;
		}
		for (String role : getInputNames())
		{
			ParmRef pr = getParmRef(role);
			if (pr == null)
				continue;
			for (int i = 0; i < pr.timeSeries.size(); i++)
			{
				TimedVariable tv = pr.timeSeries.sampleAt(i);
				if ((tv.getFlags() & VarFlags.WAS_DELETED) == 0 && (!anyMarked || VarFlags.wasAdded(tv)))
					addTrigger(triggers, tv.getTime());
			}
		}
		if (triggers.isEmpty())
			return;

		if (_awAlgoType == AWAlgoType.TIME_SLICE)
		{
			long lookback = 86400000L;
			for (ParmRef pr : parmRefs.values())
				lookback = Math.max(lookback, 1000L * (deltaSeconds(pr.compParm)
					+ maxInterpIntervals * IntervalCodes.getIntervalSeconds(pr.compParm.getInterval())));
			fill(new Date(triggers.first().getTime() - lookback),
				new Date(triggers.last().getTime() + 86400000L));
			beforeTimeSlices();
			for (Date t : triggers)
				doSlice(t, t);
			afterTimeSlices();
			return;
		}

		IntervalIncrement period = getAggPeriod();
		if (period == null)
			throw new DbCompException("No aggregate period for computation " + comp.getName());
		Calendar cal = Calendar.getInstance(
			TimeZone.getTimeZone(aggregateTimeZone == null ? "UTC" : aggregateTimeZone));
		boolean aggregating = _awAlgoType == AWAlgoType.AGGREGATING;
		IntervalIncrement step = aggregating || aggOutput() == null ? null
			: IntervalCodes.getIntervalCalIncr(aggOutput().compParm.getInterval());
		TreeSet<Date> ends = new TreeSet<Date>();
		for (Date t : triggers)
		{
			if (aggregating)
				ends.add(add(cal, truncate(cal, t, period), period, 1));
			else if (step == null)
				ends.add(t);
			else
			{
				Date b = truncate(cal, t, step);
				ends.add(b.equals(t) ? t : add(cal, b, step, 1));
			}
		}
		for (Date end : ends)
		{
			Date begin = add(cal, end, period, -1);
			_aggregatePeriodBegin = begin;
			_aggregatePeriodEnd = end;
			fill(new Date(begin.getTime() - 86400000L), new Date(end.getTime() + 86400000L));
			boolean lowerClosed = aggregating;
			TreeSet<Date> slices = new TreeSet<Date>();
			for (String role : getInputNames())
			{
				ParmRef pr = getParmRef(role);
				if (pr == null)
					continue;
				for (int i = 0; i < pr.timeSeries.size(); i++)
				{
					Date t = pr.timeSeries.sampleAt(i).getTime();
					if ((lowerClosed ? !t.before(begin) : t.after(begin))
					 && (lowerClosed ? t.before(end) : !t.after(end)))
						addTrigger(slices, t);
				}
			}
			Date outAt = aggregating ? begin : end;
			beforeTimeSlices();
			for (Date t : slices)
				doSlice(t, outAt);
			_timeSliceBaseTime = outAt;
			outputTime = outAt;
			afterTimeSlices();
		}
	}

	/** Adds a time unless one within roundSec is already there. */
	private void addTrigger(TreeSet<Date> set, Date t)
	{
		Date lo = set.floor(t), hi = set.ceiling(t);
		long r = roundSec * 1000L;
		if ((lo != null && t.getTime() - lo.getTime() <= r) || (hi != null && hi.getTime() - t.getTime() <= r))
			return;
		set.add(t);
	}

	/** Reads the stored values of every parm in the time range; values in memory stay. */
	private void fill(Date from, Date to)
		throws DbIoException
	{
		for (ParmRef pr : parmRefs.values())
		{
			try { tsdb.fillTimeSeries(pr.timeSeries, from, to, true, true, false); }
			catch (decodes.tsdb.BadTimeSeriesException ex)
			{
				warning("Cannot read " + pr.timeSeries.getNameString() + ": " + ex);
			}
		}
	}

	private ParmRef aggOutput()
	{
		if (_aggPeriodVarRoleName != null)
			return getParmRef(_aggPeriodVarRoleName);
		return getOutputNames().length > 0 ? getParmRef(getOutputNames()[0]) : null;
	}

	private IntervalIncrement getAggPeriod()
	{
		String s = getProperty("aggPeriodInterval");
		if (s == null && getFieldValue("aggPeriodInterval") instanceof String)
			s = (String)getFieldValue("aggPeriodInterval");
		if (s == null && aggOutput() != null)
			s = aggOutput().compParm.getInterval();
		if (s == null)
			return null;
		int mult = 1;
		int star = s.indexOf('*');
		if (star > 0)
		{
			mult = Integer.parseInt(s.substring(star + 1).trim());
			s = s.substring(0, star);
		}
		IntervalIncrement ii = IntervalCodes.getIntervalCalIncr(s.trim());
		return ii == null ? null : new IntervalIncrement(ii.getCalConstant(), ii.getCount() * mult);
	}

	/** The start of the period step holding t (steps counted from midnight, the 1st, Jan 1). */
	private static Date truncate(Calendar cal, Date t, IntervalIncrement ii)
	{
		cal.setTime(t);
		cal.set(Calendar.MILLISECOND, 0);
		int f = ii.getCalConstant(), n = ii.getCount();
		if (f == Calendar.SECOND)
		{
			cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) / n * n);
			return cal.getTime();
		}
		cal.set(Calendar.SECOND, 0);
		if (f == Calendar.MINUTE)
		{
			int m = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
			m = m / n * n;
			cal.set(Calendar.HOUR_OF_DAY, m / 60);
			cal.set(Calendar.MINUTE, m % 60);
			return cal.getTime();
		}
		cal.set(Calendar.MINUTE, 0);
		if (f == Calendar.HOUR_OF_DAY)
		{
			cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) / n * n);
			return cal.getTime();
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		if (f == Calendar.DAY_OF_MONTH || f == Calendar.WEEK_OF_YEAR)
		{
			if (f == Calendar.WEEK_OF_YEAR)
				cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
			return cal.getTime();
		}
		cal.set(Calendar.DAY_OF_MONTH, 1);
		if (f == Calendar.MONTH)
		{
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / n * n);
			return cal.getTime();
		}
		cal.set(Calendar.MONTH, 0);
		return cal.getTime();
	}

	private static Date add(Calendar cal, Date t, IntervalIncrement ii, int times)
	{
		cal.setTime(t);
		cal.add(ii.getCalConstant(), ii.getCount() * times);
		return cal.getTime();
	}

	/** Seconds over which a delta input is taken: deltaInterval, else the parm's interval. */
	private int deltaSeconds(DbCompParm parm)
	{
		String di = getProperty("deltaInterval");
		int s = IntervalCodes.getIntervalSeconds(di != null ? di : parm.getInterval());
		return s;
	}

	/** Sets the input fields for a slice and runs it, unless a missing input fails it. */
	private void doSlice(Date t, Date outAt)
		throws DbCompException
	{
		_timeSliceBaseTime = t;
		outputTime = outAt;
		sliceInputs.clear();
		for (String role : getInputNames())
		{
			ParmRef pr = getParmRef(role);
			double v = Double.NaN;
			if (pr != null)
			{
				TimedVariable tv = pr.timeSeries.findWithin(t.getTime() / 1000L, roundSec);
				if (tv != null)
					sliceInputs.put(role.toLowerCase(), tv);
				Double d = valueAt(pr, t, tv);
				String type = pr.compParm.getAlgoParmType();
				if (d != null && type != null && type.toLowerCase().startsWith("id"))
				{
					int sec = deltaSeconds(pr.compParm);
					Double prev;
					if (sec > 0)
						prev = deltaBase(pr, new Date(t.getTime() - sec * 1000L), sec);
					else
					{
						TimedVariable p = pr.timeSeries.findPrev(t.getTime() - roundSec * 1000L - 1);
						prev = p == null ? null : num(p);
					}
					d = prev == null ? null : d - prev;
				}
				if (d != null)
					v = d;
			}
			if (Double.isNaN(v))
			{
				String action = missingAction(role);
				if (!action.equals("ignore"))
				{
					debug2("Slice " + debugSdf.format(t) + " skipped: no value for '" + role + "'");
					return;
				}
			}
			try { getClass().getField(role).setDouble(this, v); }
			catch (Exception ex)
			{
				throw new DbCompException("No public double field for input '" + role + "': " + ex);
			}
		}
		doAWTimeSlice();
	}

	private String missingAction(String role)
	{
		String a = getProperty(role + "_MISSING");
		if (a == null && getFieldValue(role + "_MISSING") instanceof String)
			a = (String)getFieldValue(role + "_MISSING");
		return a == null ? "fail" : a.trim().toLowerCase();
	}

	private static Double num(TimedVariable tv)
	{
		try
		{
			double d = tv.getDoubleValue();
			return Double.isNaN(d) ? null : d;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/** The input's value at t, filled by its missing action when there is none. */
	private Double valueAt(ParmRef pr, Date t, TimedVariable tv)
	{
		if (tv != null)
			return num(tv);
		String role = pr.role;
		String action = missingAction(role);
		int intv = IntervalCodes.getIntervalSeconds(pr.compParm.getInterval());
		if (action.equals("fail") || action.equals("ignore"))
			return null;
		return fillAt(pr, t, action, intv);
	}

	/** The earlier value of a delta input: exact, else interpolated when interpDeltas. */
	private Double deltaBase(ParmRef pr, Date t, int sec)
	{
		TimedVariable tv = pr.timeSeries.findWithin(t.getTime() / 1000L, roundSec);
		if (tv != null)
			return num(tv);
		int intv = IntervalCodes.getIntervalSeconds(pr.compParm.getInterval());
		return interpDeltas ? fillAt(pr, t, "interp", intv > 0 ? intv : sec) : null;
	}

	/** Fills a missing value from its neighbours no further than maxInterpIntervals away. */
	private Double fillAt(ParmRef pr, Date t, String action, int intervalSec)
	{
		long maxGap = intervalSec > 0 ? (long)maxInterpIntervals * intervalSec * 1000L : Long.MAX_VALUE;
		long ms = t.getTime();
		TimedVariable prev = pr.timeSeries.findPrev(ms);
		TimedVariable next = pr.timeSeries.findNext(ms);
		if (prev != null && ms - prev.getTime().getTime() > maxGap)
			prev = null;
		if (next != null && next.getTime().getTime() - ms > maxGap)
			next = null;
		if (action.equals("prev"))
			return prev == null ? null : num(prev);
		if (action.equals("next"))
			return next == null ? null : num(next);
		if (action.equals("closest"))
		{
			if (prev == null || next == null)
				return prev != null ? num(prev) : next != null ? num(next) : null;
			return ms - prev.getTime().getTime() <= next.getTime().getTime() - ms ? num(prev) : num(next);
		}
		if (action.equals("interp") && prev != null && next != null)
		{
			Double a = num(prev), b = num(next);
			if (a == null || b == null)
				return null;
			long t0 = prev.getTime().getTime(), t1 = next.getTime().getTime();
			return t1 == t0 ? a : a + (b - a) * (ms - t0) / (double)(t1 - t0);
		}
		return null;
	}

	//========================= Algorithm side =========================

	/** The parm and series of a role, or null if the computation has no such role. */
	public ParmRef getParmRef(String role)
	{
		return parmRefs.get(role.toLowerCase());
	}

	public boolean isMissing(double v)
	{
		return Double.isNaN(v);
	}

	/** Writes an output value at the current output time, flagged to be saved. */
	protected void setOutput(NamedVariable v, double value)
	{
		v.setValue(value);
		ParmRef pr = getParmRef(v.getName());
		if (pr == null)
		{
			warning("No output parm '" + v.getName() + "'");
			return;
		}
		TimedVariable tv = new TimedVariable(value);
		tv.setTime(outputTime);
		tv.setSourceId(comp.getDataSourceId());
		VarFlags.setToWrite(tv);
		pr.timeSeries.addSample(tv);
	}

	protected void setOutputUnitsAbbr(String role, String units)
	{
		ParmRef pr = getParmRef(role);
		if (pr != null)
			pr.timeSeries.setUnitsAbbr(units);
	}

	/** The SDI of a role's series, or -1. */
	public int getSDI(String role)
	{
		ParmRef pr = getParmRef(role);
		if (pr != null)
			return pr.compParm.getSiteDataTypeId();
		DbCompParm p = comp.getParm(role);
		return p == null ? -1 : p.getSiteDataTypeId();
	}

	/** The site name of a role's series (the preferred type, else any), or null. */
	public String getSiteName(String role)
	{
		return getSiteName(role, null);
	}

	public String getSiteName(String role, String nameType)
	{
		ParmRef pr = getParmRef(role);
		DbCompParm p = pr != null ? pr.compParm : comp.getParm(role);
		if (p == null)
			return null;
		SiteName sn = p.getSiteName(nameType != null ? nameType : decodes.db.Site.preferredNameType);
		if (sn == null)
			sn = p.getSiteName();
		return sn == null ? null : sn.getNameValue();
	}

	/** Flags of the input's value in the current slice, 0 if it has none. */
	protected int getInputFlagBits(String role)
	{
		TimedVariable tv = sliceInputs.get(role.toLowerCase());
		return tv == null ? 0 : tv.getFlags();
	}

	/** Sets flag bits on the input's value; a changed value is flagged to be saved. */
	protected void setInputFlagBits(String role, int bits)
	{
		TimedVariable tv = sliceInputs.get(role.toLowerCase());
		if (tv != null && (tv.getFlags() | bits) != tv.getFlags())
		{
			tv.setFlags(tv.getFlags() | bits);
			VarFlags.setToWrite(tv);
		}
	}

	/** Clears flag bits on the input's value; a changed value is flagged to be saved. */
	protected void clearInputFlagBits(String role, int bits)
	{
		TimedVariable tv = sliceInputs.get(role.toLowerCase());
		if (tv != null && (tv.getFlags() & bits) != 0)
		{
			tv.setFlags(tv.getFlags() & ~bits);
			VarFlags.setToWrite(tv);
		}
	}

	private String prefix()
	{
		return (comp != null ? comp.getName() : getClass().getSimpleName()) + ": ";
	}

	protected void debug1(String msg) { Logger.instance().debug1(prefix() + msg); }
	protected void debug2(String msg) { Logger.instance().debug2(prefix() + msg); }
	protected void debug3(String msg) { Logger.instance().debug3(prefix() + msg); }
	protected void info(String msg) { Logger.instance().info(prefix() + msg); }
	protected void warning(String msg) { Logger.instance().warning(prefix() + msg); }
}
