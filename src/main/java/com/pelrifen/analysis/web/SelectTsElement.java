/*
 * Renders a scrollable box of checkboxes, one per time series in a configured group, and can also
 * write a group's members as a JavaScript-style array. Both paths expand the group through the
 * user's database connection. Each identifier is cast to DataDescriptor, the list is sorted by
 * display name with ddComp, and each name passes through formatName before escaping. run fills the
 * box only when parentGroup is set. On an expansion error the warning is logged and the output is
 * an empty box or an empty array.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import decodes.tsdb.DbIoException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
This element consists of a scrollable time series list pre-filled from
the members of a group.
*/
public class SelectTsElement
	extends PageElement
{
	/**
	 * Stored and returned through its accessors; no method in this class reads it.
	 */
	private String cascadeFrom;
	/**
	 * Either a group name or "$" followed by the name of a user property that holds the group
	 * name.
	 */
	private String parentGroup;
	/**
	 * Orders descriptors by display name with case-sensitive String.compareTo, so "Zeta" sorts
	 * before "alpha".
	 */
	private Comparator<DataDescriptor> ddComp = 
		new Comparator<DataDescriptor>()
		{
			@Override
			public int compare(DataDescriptor o1, DataDescriptor o2)
			{
				return o1.getDisplayName().compareTo(o2.getDisplayName());
			}

            @Override
            public boolean equals(Object obj)
            {
                return obj == null;
            }
		};


	public SelectTsElement() 
	{
		super();
		cascadeFrom = null;
		parentGroup = null;
	}
	
	@Override
	public void init() { }
	
	/**
	 * Fill in the time series list.
	 */
	@Override
	public void run(PrintWriter pw, UserContext uc)
		throws DbIoException
	{
        pw.println("<div id=\"tslist\" style=\"overflow:auto; height:200px; width: 600px; border:#000000 1px solid;\">");
        if (parentGroup != null)
        {
        	fillDirectly(pw, uc);
        }
        pw.println("</div>");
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
	
	/**
	 * Each entry carries the data id as tid and the formatted, escaped display name as nm, and the
	 * whole list is wrapped in square brackets.
	 */
	public void listTsMembers(TsGroup grp, PrintWriter pw, UserContext uc)
	{
		System.out.println("listTsMembers parent group = " + grp.getGroupName());
		pw.println("[");
        ArrayList<DataDescriptor> dds = new ArrayList<DataDescriptor>();

        try 
        { 
        	// The cast assumes every expanded identifier is a DataDescriptor; any other type
        	// raises ClassCastException, which is not caught here.
        	for(TimeSeriesIdentifier tsid : uc.getTsdb().expandTsGroup(grp))
        		dds.add((DataDescriptor)tsid);
        	System.out.println("dds size = " + dds.size());
        }
        catch(DbIoException ex) { 
			Logger.instance().warning(
				"Cannot expand Data Descriptors  for group '" 
				+ grp.getGroupName() + "': " + ex);
            // A null list makes size zero below, so an unexpandable group yields just "[" and "]".
            dds = null;
        }

		int size = dds == null ? 0 : dds.size();
		System.out.println("dds size = " + size);
		if (dds != null)
			Collections.sort(dds, ddComp);
		System.out.println("Collection sorted.");
		for(int idx = 0; idx < size; idx++)
		{
			DataDescriptor dd = dds.get(idx);
			System.out.println(idx + ": " + dd.getDisplayName());
			// The comma is omitted after the last entry: with size 3, entries 0 and 1 get a comma
			// and entry 2 does not.
			pw.println("{ tid: " + dd.getDataId() 
					+ ", nm: \"" + jsEscape(formatName(dd.getDisplayName())) + "\"}"
					+ (idx < size-1 ? "," : ""));
		}
		pw.println("]");

	}

	private void fillDirectly(PrintWriter pw, UserContext uc)
	{
		// A leading "$" names a user property holding the group name. It is resolved on
		// every run and the configured value is kept.
		String parentGroup = this.parentGroup;
		if (parentGroup.startsWith("$"))
			parentGroup = uc.getProperty(parentGroup.substring(1));
		System.out.println("SelectTsElement.fillDirectly parent group = " + parentGroup);
		// An unset property leaves parentGroup null; the message then reads 'null' because
		// htmlEscape runs its input through String.valueOf.
		TsGroup grp = parentGroup == null ? null : uc.getGroup(parentGroup);
		if (grp == null)
		{
			pw.println("SelectTsElement no such parent-group '" + htmlEscape(parentGroup) + "'");
			return;
		}
        ArrayList<DataDescriptor> dds = new ArrayList<DataDescriptor>();

        try 
        { 
        	for(TimeSeriesIdentifier tsid : uc.getTsdb().expandTsGroup(grp))
        		dds.add((DataDescriptor)tsid);
        	System.out.println("dds size = " + dds.size());
        }
        catch(DbIoException ex) { 
			Logger.instance().warning(
				"Cannot expand Data Descriptors  for group '" 
				+ grp.getGroupName() + "': " + ex);
            dds = null;
        }

		int size = dds == null ? 0: dds.size();
		System.out.println("dds size = " + size);
		if (dds != null)
			Collections.sort(dds, ddComp);
		System.out.println("Collection sorted.");
		for(int idx = 0; idx < size; idx++)
		{
			DataDescriptor dd = dds.get(idx);
			System.out.println(idx + ": " + dd.getDisplayName());
			// Every checkbox shares the name dataId, so a form submission carries one dataId value
			// per checked series.
			pw.println("<input type=\"checkbox\" name=\"dataId\" value=\""
				+ dd.getDataId() + "\">"
				    + htmlEscape(formatName(dd.getDisplayName())) +  "</input><br>\n");
		}

	}

	/**
	 * Replaces the five HTML-special characters with entities, so names can sit in element text
	 * and in quoted attribute values.
	 */
	private static String htmlEscape(String s)
	{
		String t = String.valueOf(s);
		StringBuilder sb = new StringBuilder(t.length());
		for (char c : t.toCharArray())
		{
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String jsEscape(String s)
	{
		String t = String.valueOf(s);
		StringBuilder sb = new StringBuilder(t.length());
		for (char c : t.toCharArray())
		{
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
			 || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029)
				sb.append(String.format("\\u%04x", (int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Fixed control name for this element type.
	 */
	public String getCtrlName()
	{
		return "TsSelect";
	}

	
}
