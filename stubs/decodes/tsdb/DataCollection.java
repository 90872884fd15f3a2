/* Stand-in for OpenDCS decodes.tsdb.DataCollection: written from this project's callers. */
package decodes.tsdb;

import java.util.ArrayList;

/** A set of time series handled together, with the tasklist records they came from. */
public class DataCollection
{
	private ArrayList<CTimeSeries> tsList = new ArrayList<CTimeSeries>();
	private RecordRangeHandle tasklistHandle = null;

	public DataCollection()
	{
	}

	/** The live list of series; callers may sort and change it. */
	public ArrayList<CTimeSeries> getAllTimeSeries()
	{
		return tsList;
	}

	/** Adds a series, unless one with the same key, interval and table selector is held. */
	public void addTimeSeries(CTimeSeries ts)
		throws DuplicateTimeSeriesException
	{
		if (getTimeSeries(ts.getSDI(), ts.getInterval(), ts.getTableSelector()) != null)
			throw new DuplicateTimeSeriesException("Time series '" + ts.getNameString()
				+ "' is already in the collection.");
		tsList.add(ts);
	}

	/**
	 * The series with this key, interval and table selector. A null or "" interval or table
	 * selector asked for matches any: the web's callers look series up by key alone after
	 * TempestTsdb has filled in their interval and statistics code.
	 */
	public CTimeSeries getTimeSeries(int sdi, String interval, String tableSelector)
	{
		for (CTimeSeries ts : tsList)
			if (ts.getSDI() == sdi && same(ts.getInterval(), interval)
			 && same(ts.getTableSelector(), tableSelector))
				return ts;
		return null;
	}

	private static boolean same(String a, String b)
	{
		return b == null || b.isEmpty() || b.equalsIgnoreCase(a == null ? "" : a);
	}

	public RecordRangeHandle getTasklistHandle()
	{
		return tasklistHandle;
	}

	public void setTasklistHandle(RecordRangeHandle h)
	{
		tasklistHandle = h;
	}
}
