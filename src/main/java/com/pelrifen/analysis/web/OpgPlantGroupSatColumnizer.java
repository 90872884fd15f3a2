/*
 * Builds a table with one column per hourly elevation or flow time series in the user's selected
 * group, aligned by sample time. The group name comes from the "group" property, or else from
 * "group:plant group". Matching series are sorted so that each site's columns sit together,
 * elevation before flow. Each series is loaded for the plot's start and stop dates and added
 * through addColumn into a map keyed by Date, and convertData2Array turns that map into the
 * returned rows.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
This class produces columns of hourly elevation and flow data for the
time series in a plant group.
To be used with table displays.
*/
public class OpgPlantGroupSatColumnizer extends TableColumnizer
{

	@Override
	public String[][] columnize( UserContext uc, TsPlotParms parms )
		throws WebPageException
	{
		Date t1 = parms.getStartDate();
		Date t2 = parms.getStopDate();
		String groupName = uc.getProperty("group");
		if ( groupName == null )
		{
			groupName = uc.getProperty("group:plant group");
			if ( groupName == null )
				throw new WebPageException("OPG Plant Group Report requires " +
					"group selection.");
		}

		TsGroup group = uc.getGroup(groupName);
		if (group == null)
			throw new WebPageException("OPG Plant Group Report: no such group '" + groupName + "'");
		ArrayList<DataDescriptor> ts = new ArrayList<DataDescriptor>();
		for(TimeSeriesIdentifier tsid : group.getExpandedList())
		{
			// The cast assumes every expanded member is a DataDescriptor; any other type throws
			// ClassCastException here, outside the try below.
			DataDescriptor dd = (DataDescriptor)tsid;
			DT dt = getDT(dd, uc);
System.out.println("DT for '" + dd.getDisplayName() + "' = " + dt.toString());
			if ( (dt == DT.ELEV || dt == DT.FLOW)
			&&  dd.getIntervalCode().equalsIgnoreCase("hour") )
			{
				ts.add(dd);
			}
		}

		if ( ts.size() == 0 )
			throw new WebPageException("No elev or flow time series in " +
				"the selected group.");

		// The sort order is the left-to-right column order of the table.
		Collections.sort(ts, new DDCmpSiteDt(uc));

		// Fill the hashmap object that consists of a map of Date objects
		// to ArrayList<String> objects with one entry per column.
		HashMap<Date, ArrayList<String> > tableData =
			new HashMap<Date, ArrayList<String> >();
		// Any failure while loading or adding a column is logged and rethrown as a
		// WebPageException carrying the exception text.
		try
		{
			DataCollection data = uc.getDataSet();
			for(DataDescriptor dd : ts)
			{
				int dataID = dd.getDataId();
				// This loads the samples between t1 and t2, and the next line reads them by data
				// id from the collection returned by uc.getDataSet().
				uc.fillTimeSeries(dataID, t1, t2);
				CTimeSeries cts = data.getTimeSeries(dataID, null, null);

				StringBuilder headerLabel = 
					new StringBuilder(cts.getDisplayName());
				// Underscores become spaces in the header, so "Lake_A_Elev" is shown as "Lake A
				// Elev".
				for(int i=0; i<headerLabel.length(); i++)
					if (headerLabel.charAt(i) == '_')
						headerLabel.setCharAt(i,' ');
				addColumn(tableData, headerLabel.toString(), cts, t1, t2);
			}
		}
		catch(Exception e)
		{
			String msg = "OpgPlantGroupSatColumnizer: " + e;
			System.err.println(msg);
			e.printStackTrace();
			throw new WebPageException(msg);
		}

		// If no samples landed in the map, the caller gets null rather than an empty array.
		if(tableData.size()==0)
		  return (String[][])null;

		return convertData2Array(tableData);
	}

	/**
	 * Orders by site display name, then elevation before flow, then ascending data id. The else
	 * branch treats every non-ELEV type as FLOW, which holds only because columnize keeps just
	 * ELEV and FLOW series.
	 */
	class DDCmpSiteDt implements Comparator<DataDescriptor>
	{
		UserContext uc;
		public DDCmpSiteDt(UserContext uc)
		{
			this.uc = uc;
		}
		public int compare(DataDescriptor a, DataDescriptor b)
		{
			int r;
			r = a.getSite().getDisplayName().compareTo(
					b.getSite().getDisplayName());
			if (r != 0)
				return r;
			DT dtA = getDT(a, uc);
			DT dtB = getDT(b, uc);
			if (dtA == DT.ELEV)
				return (dtB == DT.ELEV) ? a.getDataId() - b.getDataId() : -1;
			else // dtA == DT.FLOW
				return (dtB == DT.FLOW) ? a.getDataId() - b.getDataId() : 1;
		}
	}

}
