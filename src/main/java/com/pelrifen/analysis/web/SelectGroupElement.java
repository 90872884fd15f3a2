/*
 * Renders a group selection control and, for the top-level control, writes a JavaScript data block
 * describing the groups to choose from. init links this control to the group, site or time-series
 * controls on the same page whose cascadeFrom names its group type. listGroupMembers then nests
 * each group's sub-groups or members under it by handing off to those linked controls. htmlHeader
 * writes the data, while run writes only a hidden input and an empty select, so the options depend
 * on page script called through selectGroup.
 */
package com.pelrifen.analysis.web;

import decodes.tsdb.DbIoException;
import decodes.tsdb.TsGroup;

import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectGroupElement extends PageElement
{
	private int ctrlNum;	// 0-based number indicating order encountered
	private int selectGroupCount = 0;
	private String groupType = null;
	private String defaultGroup = null;
	private String cascadeFrom = null;
	private String parentGroup = null;
	private String label = null;
	/**
	 * Cascade targets set by init; listGroupMembers uses the group target first, then the
	 * time-series target, then the site target.
	 */
	private SelectGroupElement cascadeToSelectGroup = null;
	private SelectSiteElement cascadeToSelectSite = null;
	private SelectTsElement cascadeToSelectTs = null;
	private String ctrlName = null;
	/** The order the lists are written in: names starting with "all" first, then by name. */
	private static final Comparator<TsGroup> groupOrder =
		new Comparator<TsGroup>()
		{
			public int compare(TsGroup a, TsGroup b)
			{
				String aname = a.getGroupName().toLowerCase();
				String bname = b.getGroupName().toLowerCase();
				if (aname.startsWith("all") && !bname.startsWith("all"))
					return -1;
				else if (bname.startsWith("all") && !aname.startsWith("all"))
					return 1;
				else
					return aname.compareTo(bname);
			}

			@Override
			public boolean equals(Object obj)
			{
				return false;
			}
			
		};

	
	public SelectGroupElement()
	{
	}
	
	/**
	 * The select is written without options, and its onchange passes the group type to
	 * selectGroup. ctrlName stays null until setGroupType is called.
	 */
	@Override
	public void run(PrintWriter out, UserContext uc) 
		throws DbIoException
	{
		if (label != null)
			out.print(label);

		out.println("<input type=\"hidden\" " 
			+ "id=\"group:" + groupType + "\" "
			+ "value=\"\"/>");
		out.print("<select name=\"" + ctrlName + "\" ");
		out.print("id=\"" + ctrlName + "\" ");
		out.print("onchange=\"selectGroup('" + groupType + "')\">");
		
		out.println("</select>");
	}

	/**
	 * Must run after every element has been added to the parent. ctrlNum becomes the count of
	 * SelectGroupElements before this one. When several elements cascade from this type, the last
	 * one in page order is kept.
	 */
	@Override
	public void init()
	{
		int selectNum = 0;

		for (PageElement pe : parent.getElements())
		{
			if (pe == this)
				ctrlNum = selectNum;
			else if (pe instanceof SelectGroupElement)
			{
				selectNum++;
				SelectGroupElement sge = (SelectGroupElement)pe;
				String cf = sge.getCascadeFrom();
				if (cf != null && groupType != null
				 && cf.equalsIgnoreCase(groupType))
					cascadeToSelectGroup = sge;
			}
			else if (pe instanceof SelectSiteElement)
			{
				SelectSiteElement sse = (SelectSiteElement)pe;
				String cf = sse.getCascadeFrom();
				if (cf != null && groupType != null
				 && cf.equalsIgnoreCase(groupType))
					cascadeToSelectSite = sse;
			}
			else if (pe instanceof SelectTsElement)
			{
				SelectTsElement ste = (SelectTsElement)pe;
				String cf = ste.getCascadeFrom();
				if (cf != null && groupType != null
				&& cf.equalsIgnoreCase(groupType))
					cascadeToSelectTs = ste;
			}
		}
	}

	@Override
	public void htmlHeader(PrintWriter out, UserContext uc)
	{
		uc.setContainsGroupSelect(true);
	
		// Do nothing if this is a cascaded element.
		if (cascadeFrom != null)
			return;
		
		// If we cannot read the group list for this top level data
		// collection, log a warning and write nothing.
		try
		{
			// The result is discarded; the call only decides whether the script block is written.
			uc.getTsdb().getTsGroupList(groupType);
		}
		catch (DbIoException ex)
		{
			Logger.instance().warning("Cannot get group list for type '" + groupType + "': " + ex);
			return;
		}
		
		out.println("<script type=\"text/javascript\">");
		// Cascaded controls have returned above, so only a top-level control writes these
		// variables.
		int defIdx = determineDefaultIndex(null, groupType, defaultGroup, uc);
		out.println("var groupTopType=\"" + groupType + "\";");
		out.println("var groupTopDefIdx=" + defIdx + ";");
		
		out.println("var groupTopChoices = ");
		listGroupMembers(null, out, uc);
		out.println(";");
		
		out.println("</script>");
	}

	/**
	 * Writes a JavaScript array describing the groups of this element's type
	 * under the given parent group (or the top-level group list when parent
	 * is null), cascading into the dependent select controls.
	 */
	private void listGroupMembers(TsGroup parent, PrintWriter out, UserContext uc)
	{
		ArrayList<TsGroup> groups;
		if (parent == null) 
			groups = uc.getGroupList();
		else 
			groups = parent.getIncludedSubGroups();
		
		System.out.println("Listing groups of type '" + groupType + "' from parent '" 
			+ (parent == null ? "null" : parent.getGroupName()) + "', "
			+ groups.size() + " members found.");

		// Leaves the context's "group" property set to the last parent visited, the same property
		// SeasonsList.init reads.
		if (parent != null && parent.getGroupName() != null)
			uc.setProperty("group", parent.getGroupName());
		out.println("[");
		// Sorts the context's or parent's list in place, in the same order determineDefaultIndex
		// uses.
		Collections.sort(groups, groupOrder);
		int size = groups.size();
		int arrayIndex = 0;
		for(int i=0; i < size; i++)
		{
			TsGroup tsg = groups.get(i);
			// Groups of another type are skipped without taking an array slot; a null groupType
			// keeps every group.
			if (this.groupType != null && !this.groupType.equalsIgnoreCase(tsg.getGroupType()))
				continue;
			try
			{
				uc.getTsdb().readTsGroupMembers(tsg);
			}
			catch (DbIoException ex)
			{
				Logger.instance().warning("Cannot read group members for '" + tsg.getGroupName()
					+ "': " + ex);
				continue; // Just Keep going.
			}
			// arrayIndex counts the entries already written, so commas fall only between entries
			// even when groups are skipped.
			if(arrayIndex > 0)
				out.println("  ,");
			arrayIndex++;
			
			out.println("  { gid: " + tsg.getGroupId() + ", nm: \"" 
				+ jsEscape(tsg.getGroupName()) + "\", dsc: \""
				+ jsEscape(tsg.getDescription()) + "\"");
			
			if(this.cascadeToSelectGroup != null)
			{
				// Keep drills down the list of groups
				String memberType = cascadeToSelectGroup.getGroupType();
				out.println(", memberTyp: \"" +memberType + "\", mdefidx: "
					+ determineDefaultIndex(tsg, memberType, cascadeToSelectGroup.getDefaultGroup(), uc)
					+ ", members:");

				System.out.println("Recursive call to listGroupMembers for group '" 
					+ tsg.getGroupName() + "'");
				this.cascadeToSelectGroup.listGroupMembers(tsg, out, uc);
				System.out.println("Recursion done.");
			}
			else if(this.cascadeToSelectTs != null)
			{
				out.println(", memberTyp: \"ts\", members:");
				this.cascadeToSelectTs.listTsMembers(tsg, out, uc);
			}
			else if(this.cascadeToSelectSite != null)
			{
				out.println(", memberTyp: \"site\", members:");
				this.cascadeToSelectSite.listSiteMembers(tsg, out, uc);
			}
			
			out.println("  }");
		}
		out.println("]");
	}

	/**
	 * Escapes a value for use inside a double-quoted JavaScript string
	 * within an HTML script block.
	 */
	private static String jsEscape(String value)
	{
		// Null becomes the text null, which ends up inside the quotes. Backslashes are escaped
		// first so the backslashes added afterwards are not doubled, and '<' becomes its unicode
		// escape so a name holding a closing script tag cannot end the block.
		if (value == null)
			return "null";
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
			.replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\u003c");
	}

	/**
	 * Also sets the control's name and id: null gives selgrp, and type basin gives selgrp:basin.
	 */
	public void setGroupType(String groupType)
	{
		this.groupType = groupType;
		if (groupType == null)
			ctrlName = "selgrp";
		else
			ctrlName = "selgrp:" + groupType;
	}

	public String getGroupType()
	{
		return groupType;
	}

	public void setDefaultGroup(String defaultGroup)
	{
		this.defaultGroup = defaultGroup;
	}

	public String getDefaultGroup()
	{
		return defaultGroup;
	}

	public void setCascadeFrom(String cascadeFrom)
	{
		this.cascadeFrom = cascadeFrom;
	}

	public String getCascadeFrom()
	{
		return cascadeFrom;
	}

	public void setParentGroup(String parentGroup)
	{
		this.parentGroup = parentGroup;
	}

	public String getParentGroup()
	{
		return parentGroup;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	public String getCtrlName()
	{
		return ctrlName;
	}
	
	/**
	 * Applies the same sort and type filter as listGroupMembers to find the default's position,
	 * and returns 0 when defaultGroup is null or not found. Example: for basin groups Alpha and
	 * All Basins, region group Zeta and default alpha, the sorted order is All Basins, Alpha,
	 * Zeta, so the result is 1.
	 */
	private int determineDefaultIndex(TsGroup group, 
			String memberType, String defaultGroup, UserContext uc)
	{
		if(defaultGroup == null) return 0;
		
		ArrayList<TsGroup> groups;
		if (group == null) 
		{
			groups = uc.getGroupList();
		}
		else
		{
			groups = group.getIncludedSubGroups();
		}
		Collections.sort(groups, groupOrder);
		int index = 0;
		for(TsGroup tsg : groups)
		{
			if (memberType != null && !memberType.equalsIgnoreCase(tsg.getGroupType()))
			{
				continue;
			}
			if(defaultGroup.equalsIgnoreCase(tsg.getGroupName()))
				return index;
			index++;
		}
		return 0;
	}
}
