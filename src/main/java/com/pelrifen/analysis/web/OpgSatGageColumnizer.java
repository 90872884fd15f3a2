/*
 * Builds the Sat Gage Report rows for one river system, or for every river-system sub-group of the
 * plant group when the selected river system name starts with "all". The series of each river
 * system are sorted so that each site's series are adjacent. The loop then picks one hourly
 * elevation series and one hourly flow series per site. addGage adds one row per elevation sample,
 * with the nearest flow sample. columnize stores the context, dates and row list in fields that
 * addGage reads, which is why columnize is synchronized.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.var.TimedVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * Builds the Sat Gage Report table: one row per hourly elevation sample
 * of each gage, with the matching flow value if there is one.
 */
public class OpgSatGageColumnizer extends TableColumnizer
{
/**
 * Prefix for every error message this class throws.
 */
String module = "OpgSatGageColumnizer";
private UserContext ctx = null;
private TsPlotParms parms = null;

/**
 * Rows collected by addGage; columnize replaces this list on each call.
 */
private ArrayList<String[]> tableData = null;
private Date start = null;
private Date end = null;


/**
 * Create the table of rows.
 * The first row holds the column headers: plant group, river system,
 * gage name, date/time, elevation and flow.
 */
public synchronized String[][] columnize(UserContext uc, TsPlotParms parms) 
throws WebPageException
{
	System.out.println("OpgSatGageColumnizer");
	this.ctx = uc;
	this.parms = parms;

	String rsName = uc.getProperty("group:river system");
	if (rsName == null)
	{
		throw new WebPageException(module + ": Sat Gage Report requires " +
				"river system selection.");
	}
	uc.getGroup(rsName);

	String pgName = uc.getProperty("group:plant group");
	if ( pgName == null )
		throw new WebPageException(module + ": Sat Gage Report " +
			"requires plant group selection.");

	TsGroup pg = uc.getGroup(pgName);
	if (pg == null)
		throw new WebPageException(module + ": no such plant group '" + pgName + "'");
	ArrayList<String> groups = new ArrayList<String>();
	// The test ignores case. For "All Rivers", every included sub-group of the plant group is used
	// except those whose names also start with "all".
	if (rsName.toLowerCase().startsWith("all"))
	{
		for( TsGroup brs : pg.getIncludedSubGroups() )
		{
			String sn = brs.getGroupName();
			if (!sn.toLowerCase().startsWith("all"))
				groups.add(sn);
		}
	}
	else
		groups.add(rsName);

	DDCmpSiteDt dtCmp = new DDCmpSiteDt(uc);

	start = parms.getStartDate();
	end = parms.getStopDate();
	tableData = new ArrayList<String[]>();
	for(String rsName2 : groups)
	{
		TsGroup rs2 = uc.getGroup(rsName2);
		if (rs2 == null)
			throw new WebPageException(module + ": no such river system '" + rsName2 + "'");
		ArrayList<DataDescriptor> ts = new ArrayList<DataDescriptor>();
		for(TimeSeriesIdentifier tsid : rs2.getExpandedList())
		{
			DataDescriptor dd = (DataDescriptor)tsid;
			ts.add(dd);
		}
		Collections.sort(ts, dtCmp);
		// curElev and curFlow hold the series chosen for the current site. A later series of the
		// same type overwrites an earlier one, so among several elevation series of one site, the
		// one with the highest data id wins.
		DataDescriptor curElev = null, curFlow = null;
		int curSiteId = -1;
		for(DataDescriptor dd : ts)
		{
			if ( dd.getIntervalCode().equalsIgnoreCase("hour") )
			{
				int siteId = dd.getSiteId();
				// A change of site flushes the previous site. That site is written only if it had
				// an elevation series, so a site with flow alone produces no rows.
				if (siteId != curSiteId)
				{
					if (curElev != null)
						addGage(pgName, rsName2, curSiteId, curElev, curFlow);
					curElev = curFlow = null;
					curSiteId = siteId;
				}
				DT dt = getDT(dd, uc);
				if ( dt == DT.ELEV )
					curElev = dd;
				else if ( dt == DT.FLOW )
					curFlow = dd;
			}
		}
		// The last site has no following site change, so it is flushed here.
		if (curElev != null)
			addGage(pgName, rsName2, curSiteId, curElev, curFlow);
	}

	
	// One extra slot holds the header row at index 0.
	String[][] table = new String[tableData.size()+1][];
	table[0] = new String[6];
	table[0][0] = " Plant Group ";
	table[0][1] = " River System ";
	table[0][2] = " Guage Name ";
	table[0][3] = " Date/Time ";
	table[0][4] = " Elev. (m) ";
	table[0][5] = " Flow (cms) ";
	int r = 1;
	Iterator<String[]> rows = tableData.iterator();
	while (rows.hasNext())
	{
		table[r++] = rows.next();
	}
	return table;
}

/**
 * Loads the elevation series, and the flow series when there is one, between start and end. For
 * each elevation sample in that range, it appends a six-column row to tableData.
 */
private void addGage(String pgName, String rsName, int siteId, 
	DataDescriptor elev, DataDescriptor flow)
	throws WebPageException
{
	DataCollection data = ctx.getDataSet();
	try
	{
		int dataID = elev.getDataId();
		ctx.fillTimeSeries(dataID, start, end);
		CTimeSeries elevTs = data.getTimeSeries(dataID, null, null);
		
		CTimeSeries flowTs = null;
		if (flow != null )
		{
			ctx.fillTimeSeries(flow.getDataId(), start, end);
			flowTs = data.getTimeSeries(flow.getDataId(), null, null);
		}
		TimedVariable tv;
		int n = elevTs.size();

		for(int i=0; i<n; i++)
		{
			tv = elevTs.sampleAt(i);
			Date d = tv.getTime();
			// Both ends of the range are inclusive; only samples before start or after end are
			// skipped.
			if (d.compareTo(start)<0 || d.compareTo(end) > 0)
				continue;
			// findWithin is given the elevation time in whole seconds since the epoch.
			TimedVariable flowTv = 
				flowTs != null ?  flowTs.findWithin( 
					(int)(d.getTime() / 1000L), 30) : null;
			
			
			String row [] = new String[6];
			row[0] = formatName(pgName);
			row[1] = formatName(rsName);
			row[2] = formatName(elev.getSite().getDisplayName());
			row[3] = formatTime(d);
			// The number format is shared state, so the decimal count is reset before each column:
			// three for elevation, two for flow.
			setNumberformatDecimalPoints(3);
			row[4] = formatNumber(tv);
			setNumberformatDecimalPoints(2);
			row[5] = formatNumber(flowTv);
			tableData.add(row);
		}
	}
	catch(Exception e)
	{
		String msg = module + ": " + e;
		System.err.println(msg);
		e.printStackTrace();
		throw new WebPageException(msg);
	}

}


/**
 * Ranks ELEV as 0, FLOW as 1 and every other type as 2, so within one site the order is elevation,
 * flow, then the rest, with ties broken by ascending data id.
 */
class DDCmpSiteDt implements Comparator<DataDescriptor>
{
	UserContext ctx;
	public DDCmpSiteDt(UserContext ctx)
	{
		this.ctx = ctx;
	}
	public int compare(DataDescriptor a, DataDescriptor b)
	{
		int r;
		r = a.getSite().getDisplayName().compareTo(
				b.getSite().getDisplayName());
		if (r != 0)
			return r;
		DT dtA = getDT(a, ctx);
		DT dtB = getDT(b, ctx);
		int rA = (dtA == DT.ELEV) ? 0 : (dtA == DT.FLOW) ? 1 : 2;
		int rB = (dtB == DT.ELEV) ? 0 : (dtB == DT.FLOW) ? 1 : 2;
		if (rA != rB)
			return rA - rB;
		return a.getDataId() - b.getDataId();
	}
}



}
