/*
 * A page element that narrows the user's selected group by data type, statistics code, interval or
 * site name. When both "by" and "value" are set, run passes the group named in the "group"
 * property to makeRefinedGroup. run then stores the returned name back in "group" and emits a
 * script that selects that name in the page's list box. makeRefinedGroup works on a transient copy
 * named with a "_refined" suffix, registered in the user context. It adds the requested criteria
 * and refilters the copy against the database.
 */
package com.pelrifen.analysis.web;

import decodes.db.DataType;
import decodes.tsdb.DbIoException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Used to refine a ts group according to interval, statcode, datatype
 * or site name.
 */
public class RefineGroupElement extends PageElement
{
	private String by = null;
	private String value = null;

	public RefineGroupElement()
	{
		super();
	}

	/**
	 * Refines the selected group and makes the refined group the
	 * selected one on the page.
	 */
	public void run(PrintWriter out, UserContext uc)
		throws DbIoException
	{
		// Without both attributes, the element writes nothing and leaves the selection unchanged.
		if (by == null || value == null)
			return;
System.out.println("RefineGroup: by='" + by + "', value='" + value + "'");
		String groupName = uc.getProperty("group");
		if (groupName == null || groupName.trim().length() == 0)
		{
			Logger.instance().warning("Refine with no group selected.");
			return;
		}
		String refinedName = makeRefinedGroup(groupName, uc);

		// The property is updated before the script is written, so later elements on the same
		// request see the refined group.
		uc.setProperty("group", refinedName);
		
		// Activate js func to change the listbox and make that change visible.
		out.println("<script type=\"text/javascript\">");
		out.println("    setGroupByValue(\"" + jsEscape(refinedName) + "\");");
		out.println("</script>");
	}

	/** Escapes a value for use inside a double-quoted JavaScript string. */
	private static String jsEscape(String s)
	{
		return s.replace("\\", "\\\\").replace("\"", "\\\"")
			.replace("<", "\\u003c").replace("\n", "\\n").replace("\r", "\\r");
	}

	public void setBy(String by)
	{
		this.by = by.trim();
	}
	
	public String getBy()
	{
		return by;
	}
	
	/**
	 * If by=interval, value is a space- or comma-separated list of TS intervals.
	 */
	public void setValue(String value)
	{
		this.value = value.trim();
	}
	
	public String getValue()
	{
		return this.value;
	}

	/**
	 * Returns the refined group's name, or the original name unchanged when no such group exists.
	 */
	public String makeRefinedGroup(String groupName, UserContext uc)
	{
		TsGroup tsg = 
			uc.getGroup(groupName);
		if (tsg == null)
		{
			Logger.instance().warning("Refine with invalid group name '" 
					+ groupName + "'");
			return groupName;
		}
		ArrayList<TimeSeriesIdentifier> ots = tsg.getExpandedList();
System.out.println("Existing group '" + groupName + "' has " + ots.size()
		+ " time series.");

		// Create a transient group that changes to a refined version

		if (!groupName.endsWith("_refined"))
		{
			groupName = groupName + "_refined";
			tsg = tsg.copy(groupName);
			tsg.setTransient();
			uc.addGroup(tsg);
		}
		// "by" is matched ignoring case; any other value adds no criteria, but the group is still
		// refiltered below.
		if (by.equalsIgnoreCase("datatype"))
		{
			// Tokens are split on spaces and commas, so "hour, day" yields "hour" and "day".
			StringTokenizer st = new StringTokenizer(value, " ,");
			while (st.hasMoreTokens())
			{
				DataType dt = null;
				String dtName = st.nextToken();
				try
				{
					// A data type that fails to resolve is logged and skipped; the remaining
					// tokens are still applied.
					dt = uc.getTsdb().lookupDataType(dtName);
				}
				catch(Exception ex)
				{
					Logger.instance().warning("Refine cannot look up datatype '"
						+ dtName + "': " + ex);
				}
				if (dt != null)
				{
System.out.println("Refine adding datatype: " + dt.toString());
					tsg.addDataTypeId(dt.getId());
				}
			}
		}
		else if (by.equalsIgnoreCase("statcode"))
		{
			StringTokenizer st = new StringTokenizer(value, " ,");
			while (st.hasMoreTokens())
			{
				String statcode = st.nextToken();
				tsg.addStatisticsCode(statcode);
			}
		}
		else if (by.equalsIgnoreCase("interval"))
		{
			StringTokenizer st = new StringTokenizer(value, " ,");
			while (st.hasMoreTokens())
			{
				String interval = st.nextToken();
System.out.println("Refine adding interval: " + interval);
				tsg.addIntervalCode(interval);
			}
		}
		else if (by.equalsIgnoreCase("sitename"))
		{
			// Site names are taken from the 'sitename' property.
			String names = uc.getProperty("sitename");
			// For sitename, "value" is ignored, and nothing is added when the property is absent.
			if (names != null)
			{
				StringTokenizer st = new StringTokenizer(names, " ,");
				while (st.hasMoreTokens())
				{
					String sitename = st.nextToken();
System.out.println("Refine adding site name: " + sitename);
					tsg.addSiteName(sitename);
				}
			}
		}
		ots = tsg.getExpandedList();
System.out.println("Before refilter group '" + tsg.getGroupName() + "' # ts ="
		+ ots.size());
		for(TimeSeriesIdentifier tsid : ots )
			System.out.println("  " + tsid.getDisplayName());
		// The criteria added above only narrow the expanded list after this refilter against the
		// database.
		tsg.refilter(uc.getTsdb());
		ots = tsg.getExpandedList();
System.out.println("After refilter group '" + tsg.getGroupName() + "' # ts ="
		+ tsg.getExpandedList().size());
		for(TimeSeriesIdentifier tsid : ots)
			System.out.println("  " + tsid.getDisplayName());

		return groupName;
	}

}
