/* Stand-in for OpenDCS decodes.tsdb.CTimeSeries: written from this project's callers. */
package decodes.tsdb;

import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;

/**
 * A time series in memory: its key (SDI), interval and table selector, its identifier once
 * read from the database, and its samples kept in time order.
 */
public class CTimeSeries
{
	private int sdi;
	private String interval;
	private String tableSelector;
	private TimeSeriesIdentifier tsid = null;
	private String displayName = null;
	private String unitsAbbr = null;
	private String briefDescription = null;
	private int modelRunId = -1;
	private Properties props = new Properties();
	private ArrayList<TimedVariable> vars = new ArrayList<TimedVariable>();
	private ArrayList<Integer> taskListRecNums = new ArrayList<Integer>();
	private ArrayList<Integer> dependentCompIds = new ArrayList<Integer>();

	private static final Comparator<TimedVariable> byTime = new Comparator<TimedVariable>()
	{
		public int compare(TimedVariable a, TimedVariable b)
		{
			return a.getTime().compareTo(b.getTime());
		}
	};

	public CTimeSeries(int sdi, String interval, String tableSelector)
	{
		this.sdi = sdi;
		this.interval = interval;
		this.tableSelector = tableSelector;
	}

	public int getSDI() { return sdi; }
	public void setSDI(int sdi) { this.sdi = sdi; }
	public String getInterval() { return interval; }
	public void setInterval(String interval) { this.interval = interval; }
	public String getTableSelector() { return tableSelector; }
	public void setTableSelector(String tableSelector) { this.tableSelector = tableSelector; }
	public TimeSeriesIdentifier getTimeSeriesIdentifier() { return tsid; }
	public void setTimeSeriesIdentifier(TimeSeriesIdentifier tsid) { this.tsid = tsid; }
	public String getUnitsAbbr() { return unitsAbbr; }
	public void setUnitsAbbr(String unitsAbbr) { this.unitsAbbr = unitsAbbr; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public void setBriefDescription(String d) { this.briefDescription = d; }
	public void setModelRunId(int id) { this.modelRunId = id; }

	/** The name set for display, else the identifier's display name, else the key. */
	public String getDisplayName()
	{
		if (displayName != null)
			return displayName;
		return tsid != null ? tsid.getDisplayName() : getNameString();
	}

	public String getBriefDescription()
	{
		if (briefDescription != null)
			return briefDescription;
		return tsid != null ? tsid.getBriefDescription() : "";
	}

	/** A short name for log messages: the identifier's unique string, or the key. */
	public String getNameString()
	{
		return tsid != null ? tsid.getUniqueString() : ("SDI=" + sdi);
	}

	/** The series properties; empty until one is set. */
	public Properties getProperties() { return props; }

	public void setProperty(String name, String value)
	{
		if (props == null)
			props = new Properties();
		if (value == null)
			props.remove(name);
		else
			props.setProperty(name, value);
	}

	public int size() { return vars.size(); }

	/** The sample at an index, or null if the index is out of range. */
	public TimedVariable sampleAt(int idx)
	{
		return idx >= 0 && idx < vars.size() ? vars.get(idx) : null;
	}

	/** Adds a sample in time order; a sample at the same time is replaced. */
	public void addSample(TimedVariable tv)
	{
		int idx = Collections.binarySearch(vars, tv, byTime);
		if (idx >= 0)
			vars.set(idx, tv);
		else
			vars.add(-idx - 1, tv);
	}

	public void sort()
	{
		Collections.sort(vars, byTime);
	}

	/** Index of the first sample at or after the time, or size() if none. */
	private int indexAtOrAfter(long msec)
	{
		int lo = 0, hi = vars.size();
		while (lo < hi)
		{
			int mid = (lo + hi) >>> 1;
			if (vars.get(mid).getTime().getTime() < msec)
				lo = mid + 1;
			else
				hi = mid;
		}
		return lo;
	}

	/** The sample nearest to a time given in seconds, if it lies within fudgeSec of it. */
	public TimedVariable findWithin(long sec, int fudgeSec)
	{
		long msec = sec * 1000L;
		int i = indexAtOrAfter(msec);
		TimedVariable best = null;
		long bestDiff = Long.MAX_VALUE;
		for (int j = i - 1; j <= i; j++)
		{
			TimedVariable tv = sampleAt(j);
			if (tv == null)
				continue;
			long d = Math.abs(tv.getTime().getTime() - msec);
			if (d < bestDiff)
			{
				bestDiff = d;
				best = tv;
			}
		}
		return best != null && bestDiff <= fudgeSec * 1000L ? best : null;
	}

	/** The last sample at or before the time in msec, or null. */
	public TimedVariable findPrev(long msec)
	{
		int i = indexAtOrAfter(msec);
		TimedVariable tv = sampleAt(i);
		if (tv != null && tv.getTime().getTime() == msec)
			return tv;
		return sampleAt(i - 1);
	}

	/** The first sample at or after the time in msec, or null. */
	public TimedVariable findNext(long msec)
	{
		return sampleAt(indexAtOrAfter(msec));
	}

	public double getMinValue(double dflt, Date from, Date to)
	{
		return extreme(dflt, from, to, false);
	}

	public double getMaxValue(double dflt, Date from, Date to)
	{
		return extreme(dflt, from, to, true);
	}

	/** Smallest or largest numeric value in [from,to] (either may be null), or dflt if none. */
	private double extreme(double dflt, Date from, Date to, boolean max)
	{
		boolean found = false;
		double r = dflt;
		for (TimedVariable tv : vars)
		{
			Date t = tv.getTime();
			if ((from != null && t.before(from)) || (to != null && t.after(to)))
				continue;
			try
			{
				double v = tv.getDoubleValue();
				if (!found || (max ? v > r : v < r))
					r = v;
				found = true;
			}
			catch (NoConversionException ex) {}
		}
		return r;
	}

	public void addTaskListRecNum(int recNum) { taskListRecNums.add(recNum); }
	public void addDependentCompId(int compId)
	{
		if (!dependentCompIds.contains(compId))
			dependentCompIds.add(compId);
	}
	public ArrayList<Integer> getDependentCompIds() { return dependentCompIds; }

	public String toString()
	{
		return getNameString() + " (" + vars.size() + " values)";
	}
}
