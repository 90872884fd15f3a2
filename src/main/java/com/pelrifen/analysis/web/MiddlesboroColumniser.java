package com.pelrifen.analysis.web;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Table columnizer that also collects the most recent value of each
 * time series for the warning level row.
 */
public class MiddlesboroColumniser
	extends TableColumnizer
{
	UserContext ctx;
	String module = "MiddlesboroRainWatColumniser";

	protected char sortOrder = ChartSpec.SORT_ASCENDING;

	/**
	 * One entry is appended each time a column is added, in column order. The renderer reads entry
	 * c-1 for table column c.
	 */
	ArrayList<TimedVariable> mostRecentData = new ArrayList();

	/**
	 * The time zone set here is the website's. columnize replaces it with the user's zone when one
	 * is set.
	 */
	protected SimpleDateFormat sdf = new SimpleDateFormat(" MM/dd/yyyy HH:mm ");
	protected NumberFormat numberFormat;

	/**
	 * Default constructor.
	 */
	public MiddlesboroColumniser()
	{
		sdf.setTimeZone(WebSite.getInstance().getTimeZone());
		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrifen.analysis.web.TableColumnizer#columnize(com.pelrifen.analysis.
	 * web.UserContext, com.pelrifen.analysis.web.TsPlotParms)
	 */
	public String[][] columnize(UserContext ctx, TsPlotParms parms)
		throws WebPageException
	{
		this.ctx = ctx;
		if (ctx.getTimeZone() != null)
			this.sdf.setTimeZone(ctx.getTimeZone());
		final Date start = parms.getStartDate();
		final Date end = parms.getStopDate();
		HashMap<Date, ArrayList<String>> map = new HashMap<Date, ArrayList<String>>();
		TreeSet<Integer> dataIdList = parms.getDataIdList();

		TreeMap<Object, CTimeSeries> tcDataByIndex = new TreeMap<Object, CTimeSeries>();

		try
		{

			// All series are filled before the data set is read, so getTimeSeries finds each of
			// them.
			for (Integer did : dataIdList)
			{
				ctx.fillTimeSeries(did, start, end);
			}

			final DataCollection dc = ctx.getDataSet();

			// With sortByOrder=yes, columns are ordered by each series' integer "order" property.
			// A series with no order, or one that does not parse, is keyed by the map size plus
			// one. For example, the first two such series get keys 1 and 2.
			if (ctx.getProperty("sortByOrder") != null && ctx.getProperty("sortByOrder").equalsIgnoreCase("yes"))
			{
				for (Integer did : dataIdList)
				{
					CTimeSeries tsdata = dc.getTimeSeries(did, null, null);
					if (tsdata.getProperties().getProperty("order") != null)
					{
						try
						{
							putUnique(tcDataByIndex, Integer.valueOf(tsdata.getProperties().getProperty("order")), tsdata);
						}
						catch (Exception ex)
						{
							putUnique(tcDataByIndex, tcDataByIndex.size() + 1, tsdata);
						}
					}
					else
						putUnique(tcDataByIndex, tcDataByIndex.size() + 1, tsdata);
				}

				for (Object object : tcDataByIndex.keySet())
				{
					CTimeSeries tsdata = tcDataByIndex.get(object);
					addColumn(map, tsdata.getBriefDescription(), tsdata, start, end);
				}
			}
			else
			{
				for (Integer did : dataIdList)
				{
					final CTimeSeries tsdata = dc.getTimeSeries(did, null, null);
					addColumn(map, tsdata.getBriefDescription(), tsdata, start, end);
				}
			}
		}
		catch (Exception ex)
		{
			String msg = "TableColumnizer: " + ex;
			System.err.println(msg);
			ex.printStackTrace();
			throw new WebPageException(msg);
		}

		// An empty map means no column was added, for example with an empty id list. The most
		// recent data is then not handed to parms.
		if (map.size() == 0)
			return null;

		// This must run before the table is returned, because the renderer's current-row check and
		// warning row read this list.
		parms.setMostRecentData(mostRecentData);
		return convertData2Array(map);

	}

	/**
	 * Converts the row map into a table whose first row holds the column
	 * headings, followed by the data rows newest first.
	 * 
	 * @param map
	 *            rows keyed by time
	 */
	protected String[][] convertData2Array(HashMap<Date, ArrayList<String>> map)
	{
		// First row is the column headings.
		ArrayList<String> firstRow = map.get(new Date(0L));
		int ncols = firstRow.size();
		int nrows = map.size();

		// map.size() counts the heading row, which is keyed by Date(0), so nrows is the number of
		// data rows plus one.
		String[][] retstr = new String[nrows][ncols];
		for (int col = 0; col < ncols; col++)
			retstr[0][col] = firstRow.get(col);

		// Sort the map
		Set<Date> tsSet = map.keySet();
		ArrayList<Date> tsList = new ArrayList<Date>(tsSet);

		Collections.sort(tsList);

		// Rows are sorted newest first.
		Collections.reverse(tsList);

		int row = 1;
		for (Date t : tsList)
		{
			if (t.getTime() == 0L) // this is the column heading row, already copied
				continue;
			ArrayList<String> rowVals = map.get(t);

			int rowSz = rowVals.size();
			// A row that no later series reached is shorter than ncols, so its trailing cells are
			// filled with "-".
			for (int col = 0; col < ncols; col++)
				if (col < rowSz)
					retstr[row][col] = rowVals.get(col);
				else
					retstr[row][col] = "-";
			row++;
		}
		return retstr;
	}

	/**
	 * Adds a column to the existing table. Any HTML Translations required must
	 * be done here, in the column we are adding.
	 * 
	 * @param colname
	 *            the column name.
	 * @param tsdata
	 *            time series to output in this column.
	 * @param startTime
	 *            don't include data before this start time.
	 * @param endTime
	 *            don't include data > this end time.
	 */
	protected void addColumn(HashMap<Date, ArrayList<String>> map, String colname,
		CTimeSeries tsdata, final Date startTime, final Date endTime)
	{
		System.out.println("addColumn");
		ArrayList<String> cols;
		int nrows = map.size();
		if (nrows == 0)
		{
			// Use the website time zone unless the user context has one.
			TimeZone tz = WebSite.getInstance().getTimeZone();
			if (ctx.getTimeZone() != null)
				tz = ctx.getTimeZone();

			// First column:
			cols = new ArrayList<String>();
			// The zone's short name depends on whether startTime falls in daylight time, for
			// example " Date/Time EDT" rather than "EST".
			cols.add(" Date/Time " + tz.getDisplayName(tz.inDaylightTime(startTime), TimeZone.SHORT));
			map.put(new Date(0L), cols);
		}
		else
			cols = map.get(new Date(0L));

		// curcols is the index this series' values take in each row.
		int curcols = cols.size();
		cols.add(formatName(colname));

		// Three decimal places for units of M, otherwise two.
		int maxDecimal = 2;
		if (tsdata.getUnitsAbbr().equalsIgnoreCase("M"))
			maxDecimal = 3;
		setNumberformatDecimalPoints(maxDecimal);

		// Only samples within startTime..endTime, inclusive at both ends, are added.
		for (int tdidx = 0; tdidx < tsdata.size(); tdidx++)
		{
			final TimedVariable tdval = tsdata.sampleAt(tdidx);
			Date ts = tdval.getTime();

			if (ts.compareTo(startTime) < 0 || ts.compareTo(endTime) > 0)
				continue;

			ArrayList<String> rowVals;
			if ((rowVals = map.get(ts)) == null)
			{
				rowVals = new ArrayList<String>();
				rowVals.add(formatTime(ts));
				map.put(ts, rowVals);
			}
			// This fills with "-" the earlier columns that had no sample at this time. For
			// example, with curcols 3 and a row holding only a time and one value, one "-" is
			// added before the value.
			while (rowVals.size() < curcols)
				rowVals.add("-");

			rowVals.add(formatNumber(tdval));
		}

		setMostRecentData(tsdata);
	}

	/**
	 * Formats a date according to the preferences set by user context.
	 * 
	 * @param t
	 *            date to format.
	 * @return Formatted string representation of time.
	 */
	protected String formatTime(Date t)
	{

		return sdf.format(t);
	}

	/**
	 * Minimum and maximum are both set, so 2 renders 1234.5 as "1,234.50" under a locale that
	 * groups thousands.
	 */
	protected void setNumberformatDecimalPoints(int maxDecimal)
	{
		numberFormat.setMaximumFractionDigits(maxDecimal);
		numberFormat.setMinimumFractionDigits(maxDecimal);
	}

	protected String formatNumber(TimedVariable tv)
	{
		if (tv == null)
			return "-";

		try
		{
			return numberFormat.format(tv.getDoubleValue());
		}
		catch (NoConversionException ex)
		{
			// Values that have no numeric form are shown as their string value.
			return tv.getStringValue();
		}
	}

	protected String formatName(String n)
	{
		if (n == null)
			return "-";

		// Put spaces around the string, and replace any underscores with spaces
		// to allow the string to wrap.
		StringBuilder sb = new StringBuilder(" " + n + " ");
		int len = sb.length();
		for (int i = 0; i < len; i++)
			if (sb.charAt(i) == '_')
				sb.setCharAt(i, ' ');
		return sb.toString();
	}

	public char getSortOrder()
	{
		return sortOrder;
	}

	private void putUnique(TreeMap<Object, CTimeSeries> m, int key, CTimeSeries ts)
	{
		while (m.containsKey(key))
			key++;
		m.put(key, ts);
	}

	public void setSortOrder(char sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	/*
	 * Add the most recent value of the series, used for the warning level.
	 */
	private void setMostRecentData(CTimeSeries tsdata)
	{
		try
		{
			TimedVariable d = ctx.getMostRecentValue(tsdata);
			mostRecentData.add(d);
		}
		catch (DbIoException e)
		{
			Logger.instance().warning("DbIoException in getting most recent value: " + e);
			mostRecentData.add(null);
		}
	}

	/*
	 * Most recent value of each column's series, used by the table renderer.
	 */
	public ArrayList<TimedVariable> getMostRecentData()
	{
		return mostRecentData;
	}

	public void setMostRecentData(ArrayList<TimedVariable> mostRecentData)
	{
		this.mostRecentData = mostRecentData;
	}

}
