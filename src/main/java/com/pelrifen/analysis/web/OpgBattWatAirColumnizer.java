/*
 * Builds a report table of hourly air temperature, battery voltage and water temperature readings,
 * with one row per gauge site and time. columnize reads the river system and plant group names
 * from the user context and checks that the system group holds at least one hourly reading of
 * those kinds. Then, for each chosen system group, it sorts the descriptors with DDCmpSiteDt and
 * hands each site's descriptors to addGage, which loads the series and appends rows to tableData.
 * ctx, parms, start, end and tableData are per-call fields that columnize sets before addGage
 * reads them, which is why columnize is synchronized.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.db.Site;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

public class OpgBattWatAirColumnizer extends TableColumnizer {
	String module = "OpgBattWatAirColumnizer";
	private UserContext ctx = null;
	private TsPlotParms parms = null;
	private ArrayList<String[]> tableData = null;
	private Date start = null;
	private Date end = null;
	
	
	@Override
	public synchronized String[][] columnize(UserContext ctx, TsPlotParms parms)
			throws WebPageException {
		this.ctx = ctx;
		this.parms = parms;
		// Step 1: find the groups named by the user context properties
		String groupSystemStr = ctx.getProperty("group:river system");
		// Both properties are required; a missing one, or a name the context cannot resolve, ends
		// the request with a WebPageException.
		if (groupSystemStr == null)
			throw new WebPageException(module + ": " +
				"Sat Gage Report requires river system selection.");
		TsGroup groupSystem = ctx.getGroup(groupSystemStr);
		String groupNet = ctx.getProperty("group:plant group");
		if (groupNet == null)
			throw new WebPageException(module + ": " +
				"Sat Gage Report requires plant group selection.");
		TsGroup group = ctx.getGroup(groupNet);
		if (groupSystem == null || group == null)
			throw new WebPageException(module + ": no such group '"
				+ (groupSystem == null ? groupSystemStr : groupNet) + "'");

		// Step 2: check that the river system group holds hourly airtemp,
		// bat, or watertemp data.
		ArrayList<DataDescriptor> sysddList = new ArrayList<DataDescriptor>();
		for (TimeSeriesIdentifier tsid : groupSystem.getExpandedList())
		{
			DataDescriptor dd = (DataDescriptor) tsid;
			DT dt = this.getDT(dd, ctx);
			// This check needs at least one descriptor of the three types whose interval code is
			// hour, compared ignoring case.
			if ((dt == DT.AIRTEMP || dt == DT.BATT || dt == DT.WATERTEMP) &&
				dd.getIntervalCode().equalsIgnoreCase("hour"))
				sysddList.add(dd);
		}
		if (sysddList.size() == 0)
			throw new WebPageException("No airtemp, bat, or watertemp in the selected group.");
		
		ArrayList<String> sysGroupNames = new ArrayList<String>();
		// A system name beginning with "all", in any case, expands into the plant group's included
		// subgroups, skipping any whose own name also begins with "all".
		if (groupSystemStr.toLowerCase().startsWith("all"))
		{
			for(TsGroup sysg : group.getIncludedSubGroups())
			{
				groupSystemStr = sysg.getGroupName();
				if (groupSystemStr.toLowerCase().startsWith("all"))
					continue;
				sysGroupNames.add(groupSystemStr);
			}
		}
		else
			sysGroupNames.add(groupSystemStr);
		
		// Step 3: Sort the descriptors. Order is by site, then air temp,
		// then batt, then water temp
		DDCmpSiteDt cmpsitedt = new DDCmpSiteDt(ctx);
		
		this.start = parms.getStartDate();
		this.end = parms.getStopDate();
		
		// Reset on each call so that rows from an earlier request are not carried over.
		this.tableData = new ArrayList<String[]>();
		this.setNumberformatDecimalPoints(2);
		
		for (String sysStr : sysGroupNames)
		{
			TsGroup sysg = ctx.getGroup(sysStr);
			ArrayList<DataDescriptor> siteList = new ArrayList<DataDescriptor>();
			for(TimeSeriesIdentifier tsi : sysg.getExpandedList())
				siteList.add((DataDescriptor)tsi);
			Collections.sort(siteList, cmpsitedt);
		
			// Step 4: Now step through the sorted descriptors, data for each
			// site should be grouped together.
			int lastSiteNameId = -1;
			DataDescriptor at=null, bt=null, wt=null;
			// Descriptors arrive sorted by site name, so a change of site id closes the previous
			// site. Within a site, a later descriptor of the same type replaces the earlier one,
			// leaving the one sorted last, which is the highest data id.
			for(DataDescriptor dd : siteList)
			{
				int siteNameId = dd.getSiteId();
				if (siteNameId != lastSiteNameId)
				{
					if (at != null || bt != null || wt != null)
						addGage(groupNet, sysStr, lastSiteNameId, at, bt, wt);
					lastSiteNameId = siteNameId;
					at = bt = wt = null;
				}
				DT dt = this.getDT(dd, ctx);
				if (dt == DT.AIRTEMP)
					at = dd;
				else if (dt == DT.BATT)
					bt = dd;
				else if (dt == DT.WATERTEMP)
					wt = dd;
			}
			// Flushes the final site, because no later change of site id would trigger it.
			if (at != null || bt != null || wt != null)
				addGage(groupNet, sysStr, lastSiteNameId, at, bt, wt);
		}

		// Step 5: Create output table.
		int nrows = tableData.size();
		int ncols = 7;
		// Row 0 holds the seven headings, and rows 1..n hold the gage rows in the order added;
		// with no gage rows, only the heading row is returned.
		String table[][] = new String[nrows+1][];
		table[0] = new String[ncols];
		table[0][0] = " Plant Group ";
		table[0][1] = " River System ";
		table[0][2] = " Guage Name ";
		table[0][3] = " Date/Time ";
		table[0][4] = " Air Temp(C) ";
		table[0][5] = " Battery (V) ";
		table[0][6] = " Water Temp(C) ";
		int rown = 1;
		for(Iterator<String[]> ai = tableData.iterator(); ai.hasNext(); rown++)
			table[rown] = ai.next();

		return table;
	}

	private void addGage(String plantGroup, String riverSystem,
			int siteNameId, DataDescriptor at, DataDescriptor bt,
			DataDescriptor wt) throws WebPageException
	{
		DataCollection dc = ctx.getDataSet();
		// A sorted set, so a time shared by several series gives one row, and rows come out in
		// ascending time.
		TreeSet<Date> times = new TreeSet<Date>();
		CTimeSeries atData = null;
		CTimeSeries btData = null;
		CTimeSeries wtData = null;
		Site site = null;
		try
		{
			if (at != null)
			{
				int did = at.getDataId();
				ctx.fillTimeSeries(did, start, end);
				atData = dc.getTimeSeries(did, null, null);
				int n = atData.size();
				for(int idx = 0; idx < n; idx++)
				{
					Date d = atData.sampleAt(idx).getTime();
					// Only samples inside the inclusive start-to-end range contribute times.
					if (d.compareTo(start) >= 0 && d.compareTo(end) <= 0)
						times.add(d);
				}
				site = at.getSite();
			}
			
			if (bt != null)
			{
				int did = bt.getDataId();
				ctx.fillTimeSeries(did, start, end);
				btData = dc.getTimeSeries(did, null, null);
				int n = btData.size();
				for(int idx = 0; idx < n; idx++)
				{
					Date d = btData.sampleAt(idx).getTime();
					if (d.compareTo(start) >= 0 && d.compareTo(end) <= 0)
						times.add(d);
				}
				site = bt.getSite();
			}

			if (wt != null)
			{
				int did = wt.getDataId();
				ctx.fillTimeSeries(did, start, end);
				wtData = dc.getTimeSeries(did, null, null);
				int n = wtData.size();
				for(int idx = 0; idx < n; idx++)
				{
					Date d = wtData.sampleAt(idx).getTime();
					if (d.compareTo(start) >= 0 && d.compareTo(end) <= 0)
						times.add(d);
				}
				// The site shown comes from the last present descriptor: water temperature over
				// battery over air temperature.
				site = wt.getSite();
			}

			// Step 3: output the data for this site.
			Iterator<Date> ti = times.iterator();
			while(ti.hasNext())
			{
				String row[] = new String[7];
				row[0] = formatName(plantGroup);
				row[1] = formatName(riverSystem);
				row[2] = formatName(site.getDisplayName());
				Date d = ti.next();
				row[3] = formatTime(d);
				if (atData != null)
					row[4] = formatNumber(atData.findWithin((int)(d.getTime()/1000L),1));
				else
					row[4] = "-";
				
				if (btData != null)
					row[5] = formatNumber(btData.findWithin((int)(d.getTime()/1000L),1));
				else
					row[5] = "-";

				if (wtData != null)
					row[6] = formatNumber(wtData.findWithin((int)(d.getTime()/1000L),1));
				else
					row[6] = "-";
				tableData.add(row);
			}
		}
		catch (Exception ex)
		{
			// Any failure while loading or formatting is logged and rethrown as a
			// WebPageException, which columnize does not catch, so one failing site aborts the
			// whole table.
			String msg = module + ": " + ex;
			System.err.println(msg);
			ex.printStackTrace();
			throw new WebPageException(msg);
		}
	}
	
	/**
	 * Orders descriptors by site display name, then air temperature before battery before any
	 * other type, then by ascending data id. For example, at one site, battery id 40 and air id 55
	 * sort air first, and air ids 12 and 30 give 12-30 = -18, so 12 comes first.
	 */
	class DDCmpSiteDt implements Comparator<DataDescriptor>
	{
		UserContext ctx;
		public DDCmpSiteDt(UserContext ctx)
		{
			this.ctx = ctx;
		}
		@Override
		public int compare(DataDescriptor dd1, DataDescriptor dd2)
		{
			int ret = dd1.getSite().getDisplayName().compareTo(dd2.getSite().getDisplayName());
			if (ret != 0)
				return ret;
			
			DT dt1 = getDT(dd1, ctx);
			DT dt2 = getDT(dd2, ctx);
			if (dt1 == DT.AIRTEMP)
			{
				if (dt2 == DT.AIRTEMP)
					return dd1.getDataId() - dd2.getDataId();
				else
					return -1;
			}
			else if (dt1 == DT.BATT)
			{
				if (dt2 == DT.AIRTEMP)
					return 1;
				else if (dt2 == DT.BATT)
					return dd1.getDataId() - dd2.getDataId();
				else
					return -1;
			}
			else // dt1 is water temp or another type.
			{
				if (dt2 == DT.AIRTEMP || dt2 == DT.BATT)
					return 1;
				else
					return dd1.getDataId() - dd2.getDataId();
			}
		}
	}
}
