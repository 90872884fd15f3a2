package com.pelrifen.analysis.web;

import decodes.db.Site;
import decodes.tsdb.DbIoException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

/**
This element consists of a scrollable site list pre-filled from
the members of a group.
*/
public class SelectSiteElement
	extends PageElement
{
	/**
	 * Not read by anything in this class; kept only for the get and set accessors.
	 */
	private String cascadeFrom;
	private String parentGroup;
	
	public SelectSiteElement() 
	{
		super();
		cascadeFrom = null;
		parentGroup = null;
	}
	
	@Override
	public void init() { }
	
	/**
	 * Fill in the site list.
	 */
	@Override
	public void run(PrintWriter pw, UserContext uc)
		throws DbIoException
	{
        pw.println("<div id=\"sitelist\" style=\"overflow:auto; height:200px; width: 600px; border:#000000 1px solid;\">");
        // With no parent group only the empty scrolling div is written.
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
	 * Common method to make a list of member sites of a group.
	 * @param grp the group to expand
	 * @param uc UserContext
	 * @return the member sites, sorted by display name
	 */
	private TreeSet<Site> makeSiteList(TsGroup grp, UserContext uc)
	{
        ArrayList<TimeSeriesIdentifier> tsids;
        try 
        { 
        	tsids = uc.getTsdb().expandTsGroup(grp);
        	System.out.println("dds size = " + tsids.size());
        }
        catch(DbIoException ex) { 
			Logger.instance().warning(
				"Cannot expand Data Descriptors  for group '" 
				+ grp.getGroupName() + "': " + ex);
            tsids = null;
        }
        // Sites are keyed by display name. A site reached through several time series appears
        // once, and two sites with the same display name also collapse to one entry.
        TreeSet<Site> sites = new TreeSet<Site>(
        	new Comparator<Site>()
			{
				@Override
				public int compare(Site o1, Site o2)
				{
					return o1.getDisplayName().compareTo(o2.getDisplayName());
				}

                @Override
                public boolean equals(Object obj)
                {
                    return false;
                }
			});
        // A failed expansion leaves the list empty rather than failing the page.
        if (tsids != null)
        	for (TimeSeriesIdentifier tsid : tsids)
        		sites.add(tsid.getSite());
        return sites;
	}
	
	/**
	 * Writes the member sites of a group as a JSON-style list.
	 * @param grp The parent group
	 * @param pw Writer
	 * @param uc UserContext
	 */
	public void listSiteMembers(TsGroup grp, PrintWriter pw, UserContext uc)
	{
		System.out.println("listSiteMembers parent group = " + grp.getGroupName());
		TreeSet<Site> sites = makeSiteList(grp, uc);
		pw.println("[");
		int idx = 0;
		int size = sites == null ? 0 : sites.size();
		System.out.println("sites size = " + size);
		// A comma follows every entry except the last, giving valid list syntax. With 3 sites,
		// entries 0 and 1 get commas.
		for (Site site : sites)
		{
			String n = formatName(site.getDisplayName()) + "- " + site.getBriefDescription();
			
			pw.println("{ sid: " + site.getId() 
					+ ", nm: \"" + jsEscape(n) + "\"}"
					+ (idx < size-1 ? "," : ""));
			idx++;
		}
		pw.println("]");

	}
	
	/**
	 * Writes the member sites of the parent group as HTML checkboxes.
	 * @param pw The writer
	 * @param uc UserContext
	 */
	private void fillDirectly(PrintWriter pw, UserContext uc)
	{
		// A leading "$" names a user property that holds the group name. It is resolved on
		// every run and the configured value is kept.
		String parentGroup = this.parentGroup;
		if (parentGroup.startsWith("$"))
			parentGroup = uc.getProperty(parentGroup.substring(1));
		System.out.println("SelectSiteElement.fillDirectly parent group = " + parentGroup);
		// A null group name is reported the same way as an unknown one.
		TsGroup grp = parentGroup == null ? null : uc.getGroup(parentGroup);
		if (grp == null)
		{
			pw.println("SelectSiteElement no such parent-group '" + htmlEscape(parentGroup) + "'");
			return;
		}
		TreeSet<Site> sites = makeSiteList(grp, uc);
		for (Site site : sites)
		{
			pw.println("<input type=\"checkbox\" name=\"siteId\" value=\""
				+ site.getId() + "\">"
			    + htmlEscape(formatName(site.getDisplayName())) + "- "
			    + htmlEscape(site.getDescription())
			    +  "</input><br>\n");
		}
	}

	private static String htmlEscape(String s)
	{
		// A null input becomes the text "null" instead of throwing.
		String t = String.valueOf(s);
		StringBuilder sb = new StringBuilder(t.length());
		// Covers the five characters that matter in both element text and quoted attribute values.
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

	public String getCtrlName()
	{
		return "SiteSelect";
	}

	
}
