package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.tsdb.CTimeSeries;

import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Turns the time series of a table chart into rows of text, row 0 holding the headings. This
 * base makes one row per sample time (in the chart's sort order) and one column per data id;
 * subclasses lay out other reports with the same helpers.
 */
public class TableColumnizer
{
	/** Kinds of data the report layouts pick series by. */
	public enum DT { ELEV, FLOW, AIRTEMP, BATT, WATERTEMP, OTHER }

	protected UserContext ctx = null;
	protected char sortOrder = ChartSpec.SORT_ASCENDING;
	protected SimpleDateFormat sdf = new SimpleDateFormat(" MM/dd/yyyy HH:mm ");
	protected NumberFormat numberFormat;

	public TableColumnizer()
	{
		if (WebSite.getInstance() != null)
			sdf.setTimeZone(WebSite.getInstance().getTimeZone());
		// Not through setNumberformatDecimalPoints: subclasses redeclare it on their own field,
		// which is not set yet while this constructor runs.
		numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
	}

	public String[][] columnize(UserContext ctx, TsPlotParms parms)
		throws WebPageException
	{
		this.ctx = ctx;
		if (ctx.getTimeZone() != null)
			sdf.setTimeZone(ctx.getTimeZone());
		Date start = parms.getStartDate();
		Date end = parms.getStopDate();
		HashMap<Date, ArrayList<String>> map = new HashMap<Date, ArrayList<String>>();
		try
		{
			for(Integer did : parms.getDataIdList())
			{
				ctx.fillTimeSeries(did, start, end);
				CTimeSeries cts = ctx.getDataSet().getTimeSeries(did, null, null);
				addColumn(map, cts.getBriefDescription(), cts, start, end);
			}
		}
		catch(Exception ex)
		{
			String msg = "TableColumnizer: " + ex;
			System.err.println(msg);
			throw new WebPageException(msg);
		}
		return map.size() == 0 ? null : convertData2Array(map);
	}

	/**
	 * @return the kind of data of the series, from its data type code and time series name
	 * (e.g. 'Elev', 'HP' give ELEV; 'Flow', 'QR' give FLOW; 'AirTemp', 'TA' give AIRTEMP).
	 */
	public DT getDT(DataDescriptor dd, UserContext uc)
	{
		String code = dd.getDataType() != null ? dd.getDataType().getCode() : null;
		String s = ((code == null ? "" : code) + " " + (dd.getTsName() == null ? "" : dd.getTsName()))
			.toLowerCase().replace(" ", "").replace("_", "").replace("-", "");
		if (s.contains("airtemp") || "ta".equalsIgnoreCase(code))
			return DT.AIRTEMP;
		if (s.contains("watertemp") || "tw".equalsIgnoreCase(code))
			return DT.WATERTEMP;
		if (s.contains("bat") || "vb".equalsIgnoreCase(code))
			return DT.BATT;
		if (s.contains("elev") || "hp".equalsIgnoreCase(code))
			return DT.ELEV;
		if (s.contains("flow") || "qr".equalsIgnoreCase(code))
			return DT.FLOW;
		return DT.OTHER;
	}

	/**
	 * Adds a column of the samples of tsdata from startTime to endTime (inclusive). The row at
	 * Date(0) holds the headings, the first being the date/time column.
	 */
	protected void addColumn(HashMap<Date, ArrayList<String>> map, String colName,
		CTimeSeries tsdata, Date startTime, Date endTime)
	{
		ArrayList<String> heads = map.get(new Date(0L));
		if (heads == null)
		{
			TimeZone tz = sdf.getTimeZone();
			heads = new ArrayList<String>();
			heads.add(" Date/Time " + tz.getDisplayName(tz.inDaylightTime(startTime), TimeZone.SHORT));
			map.put(new Date(0L), heads);
		}
		int curcol = heads.size();
		heads.add(formatName(colName));
		for(int idx = 0; idx < tsdata.size(); idx++)
		{
			TimedVariable tv = tsdata.sampleAt(idx);
			Date t = tv.getTime();
			if (t.compareTo(startTime) < 0 || t.compareTo(endTime) > 0)
				continue;
			ArrayList<String> row = map.get(t);
			if (row == null)
			{
				row = new ArrayList<String>();
				row.add(formatTime(t));
				map.put(t, row);
			}
			while(row.size() < curcol)
				row.add("-");
			row.add(formatNumber(tv));
		}
	}

	/** @return the rows of the map, headings first, then by time in the sort order */
	protected String[][] convertData2Array(HashMap<Date, ArrayList<String>> map)
	{
		ArrayList<String> heads = map.get(new Date(0L));
		int ncols = heads.size();
		ArrayList<Date> times = new ArrayList<Date>(map.keySet());
		times.remove(new Date(0L));
		Collections.sort(times);
		if (sortOrder == ChartSpec.SORT_DESCENDING)
			Collections.reverse(times);
		String[][] ret = new String[times.size() + 1][];
		ret[0] = heads.toArray(new String[ncols]);
		for(int r = 0; r < times.size(); r++)
		{
			ArrayList<String> row = map.get(times.get(r));
			ret[r + 1] = new String[ncols];
			for(int c = 0; c < ncols; c++)
				ret[r + 1][c] = c < row.size() ? row.get(c) : "-";
		}
		return ret;
	}

	protected String formatTime(Date t)
	{
		return sdf.format(t);
	}

	protected void setNumberformatDecimalPoints(int decimals)
	{
		numberFormat.setMaximumFractionDigits(decimals);
		numberFormat.setMinimumFractionDigits(decimals);
	}

	/** @return the value with the current decimals, its text if not a number, "-" for none */
	protected String formatNumber(TimedVariable tv)
	{
		if (tv == null)
			return "-";
		try { return numberFormat.format(tv.getDoubleValue()); }
		catch(NoConversionException ex) { return tv.getStringValue(); }
	}

	/** Pads with a space each side and turns underscores into spaces so names wrap; null is "-". */
	protected String formatName(String n)
	{
		return PageElement.formatName(n);
	}

	public char getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(char sortOrder)
	{
		this.sortOrder = sortOrder;
	}
}
