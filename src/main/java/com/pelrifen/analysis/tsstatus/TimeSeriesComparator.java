package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.CTimeSeries;

import java.util.AbstractMap;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders CTimeSeries rows by a model column's display text unless the sort type calls for numbers,
 * warnings or times.
 */
class TimeSeriesComparator implements Comparator
{
	int column;
	char sortType; // S: Alphabetically, d: decreasing numerically, a: increasing numerically e:errors t:date of most recent sample
	TempestTsdb mydb;
	AbstractMap<CTimeSeries, StatusCell> myerrors;
	private Date from;
	private Date to; 
	/**
	 * Constructor.
	 * @param columnIndex the zero-based column number
	 */
	public TimeSeriesComparator(int columnIndex, char thisSortType, TempestTsdb db, AbstractMap<CTimeSeries, StatusCell> errorMap, Date from, Date to )
	{
		this.column = columnIndex;
		sortType = thisSortType;
		mydb = db;
		myerrors = errorMap;
		this.from = from;
		this.to = to;
	}//constructor

	/**
	 * @param o1 the first CTimeSeries in a compare operation.
	 * @param o2 the second CTimeSeries in a compare operation.
	 * @return comparison according to the sort type. For numeric sort types
	 * the column value is parsed as an integer; if that fails, or for
	 * other sort types not handled separately, case-insensitive string
	 * comparison is used.
	 */
	public int compare(Object o1, Object o2)
	{
		if (o1 == o2)
			return 0;
		
		CTimeSeries cts1 = (CTimeSeries)o1;
		CTimeSeries cts2 = (CTimeSeries)o2;
		
		String val1 = DataCollectionTableModel.getNlColumn(cts1, column, mydb);
		String val2 = DataCollectionTableModel.getNlColumn(cts2, column, mydb);
		
		int c1, c2;
		int ret = 0;
		
		if( sortType == 'd' )
		{	//Try to parse as int
			try
			{
				c1 = Integer.parseInt(val1.trim());
				c2 = Integer.parseInt(val2.trim());
				// Larger values come first. For 'a' and 'd', a value that is not an integer falls
				// through to the text comparison.
				return c2-c1;
			}
			catch(Exception ex) {}
		}
		if( sortType == 'a' )
		{	//Try to parse as int
			try
			{
				c1 = Integer.parseInt(val1.trim());
				c2 = Integer.parseInt(val2.trim());
				return c1-c2;
			}
			catch(Exception ex) {}
		}
		// More warnings sort first. Cached cells are used when both exist; otherwise cells are
		// rebuilt for the same window on every comparison.
		if( sortType == 'e' )
		{
			if( myerrors.containsKey(cts1) && myerrors.containsKey(cts2) )
			{
				int k1, k2;
				k1 = myerrors.get(cts1).getNumWarnings();
				k2 = myerrors.get(cts2).getNumWarnings();
				return k2-k1;
			}
			else
			{
				StatusCell sc1 = new StatusCell(cts1, from, to);
				StatusCell sc2 = new StatusCell(cts2, from, to);
				return sc2.getNumWarnings() - sc1.getNumWarnings();
			}
		}
		// Newest last sample first; a series whose last sample is null goes after one that has a
		// sample, and null series compare equal.
		if( sortType == 't')
		{
			if (cts1 != null && cts2 != null)
			{
				if (cts1.sampleAt(cts1.size()-1) != null && cts2.sampleAt(cts2.size()-1) != null )
				{
					return cts2.sampleAt(cts2.size()-1).getTime().compareTo(cts1.sampleAt(cts1.size()-1).getTime());
				}
				else if (cts1.sampleAt(cts1.size()-1) != null )
				{
					return -1;
				}
				else if (cts2.sampleAt(cts2.size()-1) != null)
				{
					return 1;
				}
			}
			return 0;
		}//if
		
		
		ret = val1.compareToIgnoreCase(val2);
		
		return ret;
	}


	  @Override
	public boolean equals(Object arg0) {
		return false;
	}

  
}//class
