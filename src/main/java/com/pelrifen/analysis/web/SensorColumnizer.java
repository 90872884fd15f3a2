/*
 * Builds a table of samples, one row per value, for the time series ids and date range in the plot
 * parameters. Each id is first loaded into the user's data collection and then read back; ids that
 * fail are logged and left out. The series are sorted by site and series name, and only samples
 * inside the range become rows. Row 0 of the result is always the five-column header.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;

import ilex.util.Logger;
import ilex.util.TextUtil;
import ilex.var.TimedVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

public class SensorColumnizer
	extends TableColumnizer
{
	String module = "SensorColumnizer";
	
	public SensorColumnizer()
	{
		super();
	}
	
	@Override
	public synchronized String[][] columnize(UserContext uc, TsPlotParms plotParms)
		throws WebPageException
	{
System.out.println(module);
		// We need the data collection from the UserContext:
		TreeSet<Integer> dataIdList = plotParms.getDataIdList();
		DataCollection theDataCollection = uc.getDataSet();
		ArrayList<CTimeSeries> arry = new ArrayList<CTimeSeries>();
		Date start = plotParms.getStartDate();
		Date stop = plotParms.getStopDate();

		for (int dataId : dataIdList)
		{
			try
			{
				// Loading must happen before the lookup, since getTimeSeries reads from the
				// collection this call fills.
				uc.fillTimeSeries(dataId, start, stop);
				CTimeSeries cts = theDataCollection.getTimeSeries(dataId, null, null);
				arry.add(cts);
			}
			catch (Exception e)
			{
				// Exclude a time series that can't be filled and move on.
				String msg = "Error filling time series for id=" + dataId + ": " + e;
				Logger.instance().warning(msg);
System.out.println(msg);
e.printStackTrace(System.out);
			}
		}

		// Sort the time-series by site name, then by time series name.
		Collections.sort(arry, new CTSSiteDtComparator());

		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (CTimeSeries cts : arry)
		{
			int sz = cts.size();
			DataDescriptor dd = (DataDescriptor)cts.getTimeSeriesIdentifier();
			for(int idx=0; idx < sz; idx++)
			{
				TimedVariable tv = cts.sampleAt(idx);
				Date sampleTime = tv.getTime();
				// The range is inclusive: a sample exactly at start or stop is kept, because
				// before and after are strict.
				if (sampleTime.before(start) || sampleTime.after(stop))
					continue;
				
				String[] row = new String[5];
				row[0] = dd.getSite().getDisplayName();
				row[1] = dd.getTsName() + " (" + cts.getUnitsAbbr() + ")";
				row[2] = formatTime(sampleTime);
				row[3] = formatNumber(tv);
				// Flags as lowercase hex with a "0x" prefix; for example flags 255 give "0xff".
				row[4] = "0x" + Integer.toHexString(tv.getFlags());
				
				rows.add(row);
			}
		}
		
		// One extra slot for the header: with 2 data rows the array has length 3, and the loop
		// copies rows 0 and 1 into slots 1 and 2.
		String[][] ret_arry = new String[rows.size()+1][];
		String[] header = new String[5];
		header[0] = "Station Name";
		header[1] = "Sensor Name";
		header[2] = "Date/Time";
		header[3] = "Value";
		header[4] = "Flags";
		ret_arry[0] = header;
		for(int idx = 0; idx < ret_arry.length-1; idx++)
			ret_arry[idx+1] = rows.get(idx);
		
		return ret_arry;
	}
	
	/**
	 * Compare first by site name, then by the time series name, ignoring case.
	 */
	class CTSSiteDtComparator
		implements Comparator<CTimeSeries>
	{
		public CTSSiteDtComparator()
		{
		}

		/**
		 * Site names compare case-sensitively; only the tie-break on series name ignores case.
		 */
		@Override
		public int compare(CTimeSeries arg0, CTimeSeries arg1)
		{
			DataDescriptor dd0 = (DataDescriptor)arg0.getTimeSeriesIdentifier();
			DataDescriptor dd1 = (DataDescriptor)arg1.getTimeSeriesIdentifier();
			int ret = dd0.getSite().getDisplayName().compareTo(
				dd1.getSite().getDisplayName());
			if (ret != 0)
				return ret;
			return TextUtil.strCompareIgnoreCase(dd0.getTsName(), dd1.getTsName());
		}
	}
}
