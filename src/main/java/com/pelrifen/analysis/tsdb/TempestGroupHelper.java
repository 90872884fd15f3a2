package com.pelrifen.analysis.tsdb;

import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

public class TempestGroupHelper
{
	private TempestTsdb tsdb;
	
	public TempestGroupHelper(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}
	
	/**
	Given a group, build its expanded list of members, applying the
	excluded and intersected sub groups.
	@param group the TsGroup to expand.
	@throws DbIoException on I/O error.
	*/
	public void expandTsGroupDescriptors(TsGroup group) throws DbIoException
	{
		tsdb.debug("TempestGroupHelper.expandTsGroupDescriptors");
		group.clearExpandedList();
		ArrayList<Integer> visitedGroupIds = new ArrayList<Integer>();
		
		// Members are ordered and deduplicated by key alone. A series reached twice, through two
		// sub groups or through both the stored list and the spec query, is kept only once.
		TreeSet<TimeSeriesIdentifier> members = new TreeSet<TimeSeriesIdentifier>(
				new Comparator<TimeSeriesIdentifier>() 
				{
					@Override
					public int compare(TimeSeriesIdentifier o1, TimeSeriesIdentifier o2)
					{
						return o1.getKey() - o2.getKey();
					} 
					
					@Override
					public boolean equals(Object obj)
					{
						return false;
					}
				});
		
		doExpandTsGroup(group, visitedGroupIds, members);

		for(TimeSeriesIdentifier tsid : members)
			group.addToExpandedList(tsid);

		// Now exclude any sub groups.
		members.clear();
		// Visited ids are reset so that a group already expanded for the primary set is expanded
		// again when it appears among the excluded groups. Without the reset, its members would
		// never be removed.
		visitedGroupIds.clear();
		for(TsGroup g : group.getExcludedSubGroups())
			doExpandTsGroup(g, visitedGroupIds, members);
		for(TimeSeriesIdentifier tsid : members)
			group.rmFromExpandedList(tsid);
		
		
		// Intersection only removes members. With no intersected groups, the list left after
		// exclusion stands as it is.
		if(group.getIntersectedGroups().size() > 0)
		{
			// Now if there are any intersected groups, make sure the members
			// already in list occur in ALL the groups.
			// Each intersected group is expanded into its own set in turn. A primary member
			// survives only if its key appears in every one of them.
			for(TsGroup g : group.getIntersectedGroups())
			{
				members.clear();
				visitedGroupIds.clear();
				doExpandTsGroup(g, visitedGroupIds, members);
			
			// For each member in the primary list, make sure it is contained in
			// the intersected members list. If not remove it from the primary
			// list.
			Iterator<TimeSeriesIdentifier> it = group.getExpandedList().iterator();
			while(it.hasNext())
			{
				TimeSeriesIdentifier tsidPrimary = it.next();
				boolean found = false;
				for(TimeSeriesIdentifier tsidIntersect : members)
					if (tsidPrimary.getKey() == tsidIntersect.getKey())
					{
						found = true;
						break;
					}
				if (!found)
					it.remove();
			}
			}
		}
		// The group is marked expanded only when every spec query succeeded.
		group.setIsExpanded(true);
	}

	/**
	Internal (recursive) routine to get all members of a possibly-overlapped group.
	Adds all members to 'members' and checks for duplicates.
	Checks to avoid re-processing the same group.
	Reads the stored members of non-transient groups.
	@param group the group to process
	@param visitedGroupIds list of group IDs to avoid repeats
	@param members list to be built
	@throws DbIoException on I/O error.
	*/
	private void doExpandTsGroup(TsGroup group,
		ArrayList<Integer> visitedGroupIds, TreeSet<TimeSeriesIdentifier> members)
		throws DbIoException
	{
		tsdb.debug("TempestGroupHelper.doExpandTsGroup " + group.getGroupName());
		tsdb.debug("  #sites=" + group.getSiteIdList().size() + ", isTransient=" +
			group.isTransient());

		// If we've already visited, no need to do it again.
		for(Integer gid : visitedGroupIds)
			if (gid == group.getGroupId())
				return;
		tsdb.debug("TempestGroupHelper.doExpandTsGroup - 2");
		
		visitedGroupIds.add(new Integer(group.getGroupId()));

		// Only non-transient groups have their member list reread from the database. A transient
		// group's in-memory list is used as it is.
		if (!group.isTransient())
			tsdb.readTsGroupMembers(group);
		
		for(TimeSeriesIdentifier tsid : group.getTsMemberList())
			members.add(tsid);

		// Now do the same for the specs.
		ArrayList<Integer> siteIds = group.getSiteIdList();
		ArrayList<Integer> dataTypeIds = group.getDataTypeIdList();
		ArrayList<String> intervalCodes = group.getIntervalCodeList();
		ArrayList<String> sdCodes = group.getStatisticsCodeList();

		// A group with no spec lists adds only its explicit members, and no query is built.
		if (siteIds.size() > 0 || intervalCodes.size() > 0 || sdCodes.size() > 0
		 || dataTypeIds.size() > 0)
		{
			String q = "";
			if (siteIds.size() > 0)
			{
				q = q + " site_id in(";
				int cnt = 0;
				for(Integer sid : siteIds)
				{
					if ((cnt++) > 0)
						q = q + ", ";
					q = q + sid;
				}
				q = q + ") ";
			}
			
			if (dataTypeIds.size() > 0)
			{
				// Clauses are joined with "and", so a row must match every non-empty list, and any
				// value within a list. Sites 3, 7 with data type 12 give " site_id in(3, 7)  and
				// data_type_id in(12) ".
				if (q.length() > 0)
					q = q + " and ";
				q = q + " data_type_id in(";
				int cnt = 0;
				for(Integer dtid : dataTypeIds)
				{
					if ((cnt++) > 0)
						q = q + ", ";
					q = q + dtid;
				}
				q = q + ") ";
			}

			if (intervalCodes.size() > 0)
			{
				if (q.length() > 0)
					q = q + " and ";
				q = q + " interval_code in(";
				int cnt = 0;
				for(String s : intervalCodes)
				{
					if ((cnt++) > 0)
						q = q + ", ";
					q = q + tsdb.sqlString(s);
				}
				q = q + ") ";
			}

			if (sdCodes.size() > 0)
			{
				if (q.length() > 0)
					q = q + " and ";
				q = q + " statistics_code in(";
				int cnt = 0;
				for(String s : sdCodes)
				{
					if ((cnt++) > 0)
						q = q + ", ";
					q = q + tsdb.sqlString(s);
				}
				q = q + ") ";
			}
			q = 
				"SELECT data_id, site_id, ts_name, interval_code, duration_code, statistics_code, "
				+ "platform_designator, decodes_sensor_name, table_number, units_abbr, description, "
				+ "desc_flags, data_type_id, is_numeric, last_modified"
				+ " FROM tsdb_data_desc " 
				+ " WHERE " + q;
			
			try
			{
				tsdb.debug("Expanding Group: " + q);
				ResultSet rs = tsdb.doQuery(q);
				ArrayList<DataDescriptor> tmp = new ArrayList<DataDescriptor>();
				while (rs != null && rs.next())
				{
					tmp.add(tsdb.rs2DataDescriptor(rs));
				}
				
				for(DataDescriptor dd : tmp)
				{
					try {
						dd.setSite(tsdb.getSiteById(dd.getSiteId()));
						dd.setDataType(tsdb.getDataTypeById(dd.getDataTypeId()));
					}
					catch (NoSuchObjectException e) {
						tsdb.warning("Expand Group: " + e);
					}
					// A descriptor whose site or data type cannot be found is still added; the
					// lookup failure is only logged.
					members.add(dd);
				}
			}
			catch (SQLException e)
			{
				// A failed query is logged and thrown, so the caller is told the expansion failed.
				tsdb.warning("Error reading group members with query '" + q + "': " + e);
				throw new DbIoException("Error reading group members with query '" + q + "': " + e);
			}
		}

		// Included sub groups share this visited list and member set.
		for(TsGroup g : group.getIncludedSubGroups())
			doExpandTsGroup(g, visitedGroupIds, members);
	}
}
