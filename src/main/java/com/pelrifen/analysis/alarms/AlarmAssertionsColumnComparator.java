package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Sorts alarm assertions by a column of AlarmAssertionsColumnizer: data id numerically, the two
 * times chronologically (no time sorts first), the rest by their text ignoring case.
 */
public class AlarmAssertionsColumnComparator implements Comparator<AlarmAssertion>
{
	private int column;
	private SimpleDateFormat fmt;
	private TempestTsdb tsdb;

	public AlarmAssertionsColumnComparator(int column, SimpleDateFormat fmt, TempestTsdb tsdb)
	{
		this.column = column;
		this.fmt = fmt;
		this.tsdb = tsdb;
	}

	public int compare(AlarmAssertion a1, AlarmAssertion a2)
	{
		if (a1 == a2)
			return 0;
		switch(column)
		{
		case 0:
			return Integer.compare(a1.getDataId(), a2.getDataId());
		case 3:
			return compareDates(a1.getAssertTime(), a2.getAssertTime());
		case 4:
			return compareDates(a1.getEndTime(), a2.getEndTime());
		default:
			return AlarmAssertionsColumnizer.getColumn(a1, column, fmt, tsdb).compareToIgnoreCase(
				AlarmAssertionsColumnizer.getColumn(a2, column, fmt, tsdb));
		}
	}

	private static int compareDates(Date d1, Date d2)
	{
		if (d1 == null)
			return d2 == null ? 0 : -1;
		return d2 == null ? 1 : d1.compareTo(d2);
	}
}
