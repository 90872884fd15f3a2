/* Stand-in for OpenDCS decodes.tsdb.TsGroup: written from this project's callers. */
package decodes.tsdb;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A group of time series (tsdb_group): explicit members, criteria (sites, data types,
 * intervals, statistics codes), sub groups to include, exclude or intersect, and the list of
 * series it expands to.
 */
public class TsGroup
{
	private int groupId = -1;
	private String groupName = null;
	private String groupType = null;
	private String description = "";
	private boolean isTransient = false;
	private boolean isExpanded = false;
	private ArrayList<TimeSeriesIdentifier> tsMemberList = new ArrayList<TimeSeriesIdentifier>();
	private ArrayList<Integer> siteIdList = new ArrayList<Integer>();
	private ArrayList<String> siteNameList = new ArrayList<String>();
	private ArrayList<Integer> dataTypeIdList = new ArrayList<Integer>();
	private ArrayList<String> intervalCodeList = new ArrayList<String>();
	private ArrayList<String> statisticsCodeList = new ArrayList<String>();
	private ArrayList<TsGroup> includedSubGroups = new ArrayList<TsGroup>();
	private ArrayList<TsGroup> excludedSubGroups = new ArrayList<TsGroup>();
	private ArrayList<TsGroup> intersectedGroups = new ArrayList<TsGroup>();
	private ArrayList<TimeSeriesIdentifier> expandedList = new ArrayList<TimeSeriesIdentifier>();

	public TsGroup()
	{
	}

	public int getGroupId() { return groupId; }
	public void setGroupId(int groupId) { this.groupId = groupId; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public String getGroupType() { return groupType; }
	public void setGroupType(String groupType) { this.groupType = groupType; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public boolean isTransient() { return isTransient; }
	/** A transient group lives in memory only; its members are never read from the database. */
	public void setTransient() { isTransient = true; }
	public boolean getIsExpanded() { return isExpanded; }
	public void setIsExpanded(boolean isExpanded) { this.isExpanded = isExpanded; }

	public ArrayList<TimeSeriesIdentifier> getTsMemberList() { return tsMemberList; }
	public ArrayList<Integer> getSiteIdList() { return siteIdList; }
	public ArrayList<Integer> getDataTypeIdList() { return dataTypeIdList; }
	public ArrayList<String> getIntervalCodeList() { return intervalCodeList; }
	public ArrayList<String> getStatisticsCodeList() { return statisticsCodeList; }
	public ArrayList<TsGroup> getIncludedSubGroups() { return includedSubGroups; }
	public ArrayList<TsGroup> getExcludedSubGroups() { return excludedSubGroups; }
	public ArrayList<TsGroup> getIntersectedGroups() { return intersectedGroups; }

	public void addTsMember(TimeSeriesIdentifier tsid) { tsMemberList.add(tsid); }
	public void addSiteId(int siteId) { siteIdList.add(siteId); }
	public void addSiteName(String name) { siteNameList.add(name); }
	public void addDataTypeId(int id) { dataTypeIdList.add(id); }
	public void addIntervalCode(String code) { intervalCodeList.add(code); }
	public void addStatisticsCode(String code) { statisticsCodeList.add(code); }
	public void addSubGroup(TsGroup g, char how)
	{
		if (how == 'S' || how == 'N')
			excludedSubGroups.add(g);
		else if (how == 'I')
			intersectedGroups.add(g);
		else
			includedSubGroups.add(g);
	}

	/** Clears everything read from the database, before it is read again. */
	public void clearMembers()
	{
		tsMemberList.clear();
		siteIdList.clear();
		dataTypeIdList.clear();
		intervalCodeList.clear();
		statisticsCodeList.clear();
		includedSubGroups.clear();
		excludedSubGroups.clear();
		intersectedGroups.clear();
	}

	/** The live list of series the group expands to. */
	public ArrayList<TimeSeriesIdentifier> getExpandedList() { return expandedList; }

	public void clearExpandedList()
	{
		expandedList.clear();
		isExpanded = false;
	}

	/** Adds a series unless one with the same key is already in the list. */
	public void addToExpandedList(TimeSeriesIdentifier tsid)
	{
		for (TimeSeriesIdentifier t : expandedList)
			if (t.getKey() == tsid.getKey())
				return;
		expandedList.add(tsid);
	}

	public void rmFromExpandedList(TimeSeriesIdentifier tsid)
	{
		for (Iterator<TimeSeriesIdentifier> it = expandedList.iterator(); it.hasNext(); )
			if (it.next().getKey() == tsid.getKey())
				it.remove();
	}

	/**
	 * A copy under a new name holding the same series, as explicit members and expanded, with
	 * no criteria, so that criteria added to it narrow it with refilter.
	 */
	public TsGroup copy(String newName)
	{
		TsGroup g = new TsGroup();
		g.groupName = newName;
		g.groupType = groupType;
		g.description = description;
		g.tsMemberList.addAll(expandedList);
		g.expandedList.addAll(expandedList);
		g.isExpanded = isExpanded;
		return g;
	}

	/**
	 * Narrows the expanded list to the series that meet every criteria list that is not empty:
	 * site ids and names, data type ids, interval codes and statistics codes.
	 */
	public void refilter(TimeSeriesDb tsdb)
	{
		ArrayList<Integer> siteIds = new ArrayList<Integer>(siteIdList);
		for (String sn : siteNameList)
		{
			try { siteIds.add(tsdb.lookupSiteID(sn)); }
			catch (DbIoException ex) { tsdb.warning("Group " + groupName + ": " + ex); }
		}
		for (Iterator<TimeSeriesIdentifier> it = expandedList.iterator(); it.hasNext(); )
		{
			TimeSeriesIdentifier tsid = it.next();
			if ((!siteIds.isEmpty()
				&& (tsid.getSite() == null || !siteIds.contains(tsid.getSite().getId())))
			 || (!dataTypeIdList.isEmpty() && !dataTypeIdList.contains(tsid.getDataTypeId()))
			 || (!intervalCodeList.isEmpty() && !containsIgnoreCase(intervalCodeList, tsid.getInterval()))
			 || (!statisticsCodeList.isEmpty()
				&& !containsIgnoreCase(statisticsCodeList, tsid.getPart("StatisticsCode"))))
				it.remove();
		}
		tsMemberList.clear();
		tsMemberList.addAll(expandedList);
	}

	private static boolean containsIgnoreCase(ArrayList<String> list, String s)
	{
		for (String x : list)
			if (x.equalsIgnoreCase(s))
				return true;
		return false;
	}

	public String toString()
	{
		return groupName;
	}
}
