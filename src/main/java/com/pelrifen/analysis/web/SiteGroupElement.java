/*
 * Holds the settings for a named group of sites: marker icon paths for normal, warning and
 * critical states, icon size and hot spot, the sites keyed by id, a list of refinement elements
 * and a list of data ids. run writes nothing, so the group's contents reach other code only
 * through the getters, which return the live collections rather than copies.
 */
package com.pelrifen.analysis.web;

import decodes.db.Site;
import decodes.tsdb.DbIoException;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class SiteGroupElement
	extends PageElement
{

	private String icon;
	private String warningIcon;
	private String criticalIcon;
	private int iconWidth;
	private int iconHeight;
	private String iconHotSpot;
	private ArrayList<Integer> dataIds = new ArrayList<Integer>();
	
	private String name;
	private ArrayList<RefineGroupElement> groupRefines; 
	private HashMap<Integer,Site> siteHash;
	
	public SiteGroupElement(String name)
	{
	    // Defaults used until a setter replaces them: green, orange and red images at 10 by 17
	    // with a centred hot spot.
	    this.icon = "images/green.png";
	    this.warningIcon = "images/orange.png";
	    this.criticalIcon = "images/red.png";
	    this.iconWidth = 10;
	    this.iconHeight = 17;
	    this.iconHotSpot = "center";
        this.name = name;
		this.groupRefines = new ArrayList<RefineGroupElement>();

		this.siteHash = new HashMap<Integer,Site>();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

    public String getIcon() {
        return icon;
    }

    public void setIcon(String processedIcon) {
        this.icon = processedIcon;
    }

    public String getWarningIcon() {
        return warningIcon;
    }

    public void setWarningIcon(String warningIcon) {
        this.warningIcon = warningIcon;
    }

    public String getCriticalIcon() {
        return criticalIcon;
    }

    public void setCriticalIcon(String badIcon) {
        this.criticalIcon = badIcon;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public String getIconHotSpot() {
        return iconHotSpot;
    }

    public void setIconHotSpot(String iconHotSpot) {
        this.iconHotSpot = iconHotSpot;
    }

	public HashMap<Integer,Site> getSiteHash()
	{
		return siteHash;
	}

	public void setSiteHash(HashMap<Integer,Site> siteHash)
	{
		this.siteHash = siteHash;
	}
	
	public void addSite(Site site)
	{
		// Keyed by site id, so adding a site whose id is already present replaces the earlier
		// entry.
		siteHash.put(site.getId(), site);
	}
	
	@Override
	public void run(PrintWriter pw, UserContext uc)
		throws DbIoException, WebPageException
	{
	}

	public void refineGroup(RefineGroupElement rge)
	{
		groupRefines.add(rge);
	}
	
	public ArrayList<RefineGroupElement> getGroupRefines()
	{
		return groupRefines;
	}
	
	public void addDataId(int dataId)
	{
	    dataIds.add(new Integer(dataId));
	}
	
	public void setDataIds(String ids)
	{
	    // Splits on commas and spaces and appends to the existing list without clearing it; tokens
	    // that are not integers are skipped, so "12, x,7" adds 12 and 7.
	    StringTokenizer st = new StringTokenizer(ids,", ");
	    while(st.hasMoreTokens()) {
	        try {
	        dataIds.add(new Integer(st.nextToken()));
	        }
	        catch(NumberFormatException ex) {}
	    }
	}
	
	public ArrayList<Integer> getDataIds()
	{
        return dataIds;
	}
	
	public void setDataIds(ArrayList<Integer> dataIds)
	{
   	    // Replaces the list with the caller's object, so later changes through either reference
   	    // affect both.
   	    this.dataIds = dataIds;
	}
	
	public boolean isDataIdInGroup(int dataId)
	{
	    // The int is boxed and matched with a linear scan of the list.
	    if (dataIds.contains(dataId) == true)
	        return true;
	    else
	        return false;
	}
}
