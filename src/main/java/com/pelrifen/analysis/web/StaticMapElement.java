/*
 * Renders a static map image with one absolutely placed icon per site, where each icon shows the
 * worst flag severity among the site's latest values, and builds popup HTML for each site.
 * htmlHeader must run before run. It sets up the image through mapHelper, fills refinedTsList and
 * the site groups' memberships, rebuilds siteList, siteHash, siteMarkerHash and siteColorHash, and
 * writes the CSS position rules and the optional scripts. run then writes the image and one icon
 * div for each entry in siteMarkerHash. Site groups can override a site's icon path, size and hot
 * spot; otherwise the element's defaults apply.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.db.Site;
import decodes.tsdb.DbIoException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.awt.Dimension;
import java.awt.Point;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StaticMapElement extends PageElement
{
	/**
	 * Map image size in pixels, passed to the helper and written on both the wrapping div and the
	 * img in run.
	 */
	private int height = 600;
	private int width = 600;
	private String group = null;
	private String plotPage = null;
	/**
	 * Popup HTML for each site, keyed by site id. It is replaced by a new map on each htmlHeader
	 * call and read by both script writers.
	 */
	HashMap<Integer, StringBuilder> siteHash;
	/**
	 * Worst severity seen for each site in the last htmlHeader call: 0 normal, 1 warning, 2
	 * critical, as returned by DataFlag.getSeverityColor. getIconPath turns it into an icon.
	 */
	private HashMap<Integer, Integer> siteColorHash = new HashMap<Integer, Integer>();
	/**
	 * Site id to display name, holding only sites whose icon position was computed. The name
	 * serves as div id, img class and CSS selector.
	 */
	private HashMap<Integer, String> siteMarkerHash;
	private String staticMap = "";
	boolean divdata;
	boolean bubblePopUp;
	/**
	 * Id of the page element whose content the divdata script replaces with a site's HTML.
	 */
	private String currentvaluediv = "currentdiv";
	/**
	 * Sites in first-seen order; both script writers walk this list.
	 */
	ArrayList<Site> siteList;
	private ArrayList<SiteGroupElement> siteGroupList = new ArrayList<SiteGroupElement>();
	/**
	 * Data ids of every time series in any site group's refined group. Only these add values and
	 * colours to a site.
	 */
	private ArrayList<Integer> refinedTsList = new ArrayList<Integer>();
	
	/*iconWidth and iconHeight are the default, then could be overridden for each site by sitegroup*/
	private int iconWidth = 10;
	private int iconHeight = 17;
	
	/**
	 * Event name the divdata script binds to each site's element.
	 */
	private String iconEvent = "click" ;
	
	private String topLeft = "" ; 
	private String bottomRight = "" ; 
	/**
	 * setTwPath changes only this field; the helper keeps the path given to the constructor.
	 */
	private String twPath = ""; 
	private String siteInfoPage = null;	
	
	private StaticMapHelper mapHelper;

	/**
	 * One week in milliseconds, 7*24*60*60*1000 = 604800000, used for the plot link's start time.
	 */
	public static final long WEEK = 7L * 24L * 60L * 60L * 1000L;
	Dimension size = new Dimension(600, 480);
	ArrayList<Double> lats = new ArrayList<Double>();
	ArrayList<Double> longs = new ArrayList<Double>();

	/**
	 * Formats the plot link's start time. It starts in the web site's zone and is switched to the
	 * user's zone in htmlHeader when one is set.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

	public StaticMapElement(String pTwPath, int pHelperId)
	{
		super();
		sdf.setTimeZone(WebSite.getInstance().getTimeZone());	
		setTwPath(pTwPath);		
		
		/*Initializes the helper object that does all the work along with image generator component*/
		mapHelper = new StaticMapHelper(pTwPath, pHelperId);
	}
	
	@Override
	/*Writes HTML code that creates the enclosing div required by the component as a band together with image and icon classes*/
	public void htmlHeader(PrintWriter out, UserContext uc) throws DbIoException, WebPageException, NumberFormatException
	{
		System.out.println("Initializing Static Map");
		int i=0;
				
		// If the helper cannot set up the map it throws StaticMapException; the catch at the end
		// only logs it, so nothing more is written for the header.
		try {					
			/*Helper creates the image given the bounds and size*/
			mapHelper.initializeStaticMap(topLeft, bottomRight, width, height);
			
			/*refine timeseries by the site groups*/			
			refineByGroup(uc);
			// Group membership is filled in here, before the icon positions below and the icon
			// path and size lookups of run use it.
			setIconsBySiteGroup(uc);
		
			// A group set on the element wins over the user property, which is read on each call.
			String group = this.group;
			if (group == null)
				group = uc.getProperty("group");

			System.out.println("StaticMapElement Group = " + group);		
			TsGroup tsgroup;
			ArrayList<TimeSeriesIdentifier> tsdl = null;
			
			// With no group at all, every data descriptor the database lists is shown.
			if (group == null)
			{
				tsdl = new ArrayList<TimeSeriesIdentifier>();
				for(DataDescriptor dd : uc.getTsdb().listDataDescriptors(true))
				{
					tsdl.add(dd);
				}
			}
			else
			{
				tsgroup = uc.getGroup(group);
				// An unknown group writes an error and returns before any of the site maps are
				// rebuilt.
				if (tsgroup == null)
				{
					errorResponse(out, uc, "Cannot display static map, no such time-series group '" + htmlEscape(group) + "'");
					return;
				}
				tsdl = tsgroup.getExpandedList();
			}
		
			// Rebuilt on every call, so run and the scripts see only the sites of this call.
			// dataIdbySite gathers comma-joined data ids for each site's plot link.
			siteList = new ArrayList<Site>();
			siteHash = new HashMap<Integer, StringBuilder>();
			siteMarkerHash = new HashMap<Integer, String>();		
			HashMap<Integer, String> dataIdbySite = new HashMap<Integer, String>();
			// Local formatter for value times in the popups; it hides the field sdf, which formats
			// the plot link.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm");
			sdf.setTimeZone(WebSite.getInstance().getTimeZone());
			if(uc.getTimeZone() != null)
			{
				this.sdf.setTimeZone(uc.getTimeZone());
				sdf.setTimeZone(uc.getTimeZone());
			}
			
			// Two decimals with no grouping, e.g. 3.14159 gives "3.14" and 1234.5 gives "1234.50".
			DecimalFormat valueformat = new DecimalFormat("###0.00");
			StringBuilder styleTags = new StringBuilder();
			
			/*Creating necessary style tags for images and text*/
			styleTags.append("<style type=\"text/css\">");
			styleTags.append("\n");
			styleTags.append("img.map{ position:absolute;left:0px;top:0px;z-index:1;}");
			styleTags.append("\n");
						
			for(TimeSeriesIdentifier tsExpanded : tsdl) {
				// Each identifier is cast to DataDescriptor; any other type would throw
				// ClassCastException.
				DataDescriptor dd = (DataDescriptor)tsExpanded;
				if (dd == null)
					continue;
				Site s = dd.getSite();
				if(s != null) {
					int siteId = s.getId();
					String dispnm=dd.getTsName();
					StringBuilder siteInfo = siteHash.get(new Integer(siteId));
					
					// A site's icon is placed only for its first series; later series of the same
					// site add only popup lines.
					if(siteMarkerHash.get(new Integer(siteId)) == null){
						try{							
							
						/*determine the x, y coordinates of the icon through helper, uses given image bounds and width to calculate the*/
						/*exact x, y for given lat long. */
						Point px = mapHelper.convertLatLongToXYCoord(s.latitude, s.longitude);
						// With no point, the site gets no marker or icon, though it still gets
						// popup HTML and a place in siteList.
						if(px!=null)
							{
								/*This function finds the xy coordinates of the icon's left top corner, concerning icon's width*/
								px = getIconCoord(px, siteId);
							
								String sitename = s.getDisplayName();
								System.out.println("Creating marker for site : " + sitename);
									
								/*creating unique z-index for each icon*/
								i++;
								
								// Class names are escaped per character, e.g. "A B" becomes "A\20
								// B". The class attribute splits a name at white space, so such a
								// name is matched as the whole attribute, img[class="A\20 B"].
								String selector = "img." + cssEscape(sitename);
								if (String.valueOf(sitename).matches("(?s).*\\s.*"))
									selector = "img[class=\"" + cssEscape(sitename) + "\"]";
								styleTags.append(selector
										+ "{ position:absolute;left:" + px.x + "px;top:" + px.y
										+ "px;z-index:" + i + ";}");
								
								styleTags.append("\n");
								siteMarkerHash.put(new Integer(siteId),sitename);	
								
							}
						}
						catch(NumberFormatException nfe)
						{
							nfe.printStackTrace();
							throw new NumberFormatException("x,y coordinates not defined for image.");
						}
					}
					// The first series of a site creates its popup header and resets its colour to
					// 0; later series read the colour held so far.
					int newval = 0;
					if(siteInfo == null) {
						String sitename = s.getDisplayName();
						siteInfo = new StringBuilder("<b>Site:</b> " + htmlEscape(sitename)
								+ "<BR>" + htmlEscape(s.getBriefDescription()));
						siteHash.put(new Integer(siteId), siteInfo);
						siteList.add(s);
						siteColorHash.put(new Integer(siteId), 0);
						dataIdbySite.put(siteId, "");
							
					}
					else
						newval = siteColorHash.get(siteId);

					// The site entry is made before this check, so a site with no recent or
					// refined values still gets a popup header and a normal icon.
					TimedVariable tv = uc.getMostRecentValue(dd);
					if(tv == null || !isTimeSeriesRefined(dd.getDataId())) /* no value or not in a refined group */
						continue;
					

					// Keeps the maximum, e.g. series flagged 1, then 2, then 0 leave the site at
					// 2.
					int colorVal = DataFlag.getSeverityColor(tv.getFlags());
					if(colorVal > newval)
						siteColorHash.put(new Integer(siteId), new Integer(colorVal));
					siteInfo.append("<BR>");
					// Severity 2 is shown in red and severity 1 in dark yellow.
					if(colorVal==2)
						siteInfo.append("<FONT COLOR=\"Red\">");
					else if(colorVal==1)
						siteInfo.append("<FONT COLOR=\"#CC9900\">");

					siteInfo.append("<b>"+htmlEscape(dispnm)+":</b>");
					String val;
					// Values that cannot be read as numbers are shown as their string form.
					try
					{
						val = valueformat.format(tv.getDoubleValue());
					}
					catch(NoConversionException nce)
					{
						val = tv.getStringValue();
					}
					Date tvd = tv.getTime();
					siteInfo.append(" " + htmlEscape(val) + " "
							+ htmlEscape(dd.getUnitsAbbr()) + "  "
							+ sdf.format(tvd));
					
					// Closes the font tag opened above for a non-zero severity.
					if(colorVal > 0)
						siteInfo.append("</FONT>");

					// Ids are joined in series order, e.g. 12 and then 15 give "12,15".
					String dataIds = dataIdbySite.get(siteId);
					
					try{
					if(dataIds.length() > 0)
						dataIdbySite.put(siteId, dataIds+","+dd.getDataId());
					else
						dataIdbySite.put(siteId, ""+dd.getDataId());
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
			
			// Links are appended after all series, so they end each popup.
			for(Site s : siteList) {
				int siteId = s.getId();
				StringBuilder siteInfo = siteHash.get(new Integer(siteId));
				if(siteInfo != null) {
					// The plot link covers the last week, formatted with the field sdf, and ends
					// at the literal "now".
					if(plotPage != null) {
						siteInfo.append( "<BR>" + "<a href=\""
								+ plotPage + "?dataIds=" + dataIdbySite.get(new Integer(siteId))
								+ "&timestart=" + this.sdf.format(new Date(System.currentTimeMillis() - WEEK))
								+ "&timeend=now\">One Week Plot</a>");
					}
					// The Station Info link follows the plot link with no separator between them.
					if(siteInfoPage != null) {
						siteInfo.append( "<a href=\""
								+ siteInfoPage + "?siteid=" + siteId + "\">Station Info</a>");
					}
				}
			}  
			
			styleTags.append("\n");
			styleTags.append("p{vertical-align: top}").append("</style>").append("\n");
			out.println("\n");
			// jQuery and the BubblePopup plugin are loaded before the style and the scripts that
			// use them.
			out.println("<script src=\"http://jqueryjs.googlecode.com/files/jquery-1.3.2.min.js\" type=\"text/javascript\"></script>");
			out.println("<script src=\"js/jquery.BubblePopup-1.1.min.js\" type=\"text/javascript\"></script>");
			out.println(styleTags);
			out.append("\n");
			// Both scripts can be written; each reads siteList and siteHash as filled above.
			if (isBubblePopUp())
				createBubblePopupScript(out, uc);
			if (isDivdata())
				createDivDataScript(out, uc);			
		}
		catch (StaticMapException se)
		{
			se.printStackTrace();
			Logger.instance().warning("StaticMapException in htmlHeader: " + se);	
			
		}
			
		
	}	
	/*creating image div, the icons in it will be absolutely placed*/
	@Override
	public void run(PrintWriter writer, UserContext uc) throws DbIoException {
		// The wrapper is position:relative so the absolute icon rules from htmlHeader are measured
		// from the map's top-left corner.
		writer.println("");
		writer.println("<div id=\"mapwrap\" style=\"position:relative; top:0; left:0; width:"
						+ getWidth() + "; height:" + getHeight() + "\" >");
		writer.println("");
		writer.println("<img class=\"map\" src=\""+getStaticMap()+" \" width=\"" + getWidth() + "\" height=\"" + getHeight() + "\" />");
		
		/*create marker divs and icons inside them with ids, rest of the code will write info inside these markers*/
		writer.println("");
		writer.println("<div class=\"bubble\">");
		writer.println("");	
		// Keys come in HashMap order, which does not matter since each icon's place and stacking
		// come from its own CSS rule.
		for(Integer siteId : siteMarkerHash.keySet() )
		{			
			writer.println("<div id=\"" + htmlEscape(siteMarkerHash.get(siteId)) + "\">");
			writer.println("");
			/*add width and height if they are define at site group or global.. */
			writer.println("<img class=\"" + htmlEscape(siteMarkerHash.get(siteId)) + "\" src=\"" +getIconPath(siteId) + "\"" + "width=\"" + getIconWidthHeight(siteId, true, false) + "\" height=\"" + getIconWidthHeight(siteId, false, true)  + "\" />");
			writer.println("");
			writer.println(" </div>");			
		}
		
		writer.println(" </div>");
		writer.println("");
		writer.println(" </div>");
		writer.println("");	
	}	
	
	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public String getGroup() {
		return group;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setPlotPage(String plotPage) {
		this.plotPage = plotPage;
	}	

	@Override
	public void beforeEndOfBody(PrintWriter out, UserContext uc) {
	}

	public HashMap<Integer, String> getSiteMarkerHash()
	{
		return siteMarkerHash;
	}

	public void setSiteMarkerHash(HashMap<Integer, String> siteMarkerHash)
	{
		this.siteMarkerHash = siteMarkerHash;
	}

	public String getStaticMap() {
		return staticMap;
	}

	/**
	 * Also passed to the helper, so both hold the same map value.
	 */
	public void setStaticMap(String staticMap)
	{	
		this.staticMap = staticMap;
		mapHelper.setStaticMap(staticMap);
	}
	
	/**
	 * The site id must have been seen by htmlHeader, because unboxing a missing colour throws
	 * NullPointerException. The first site group containing the site supplies the icon for
	 * severity 0, 1 or 2, with other values using the normal icon; otherwise built-in green,
	 * orange or red images are used.
	 */
	public String getIconPath(Integer siteId){		
		int color = siteColorHash.get(siteId);
		if(siteGroupList != null)
		{
			/*search site and get icon from site group*/
			for(SiteGroupElement sg : siteGroupList )
			{
				if(sg.getSiteHash().get(siteId)!=null)
				{				
					switch (color)
					{
					case 0:
						return sg.getIcon();	
					case 1:
						return sg.getWarningIcon();		
					case 2:
						return sg.getCriticalIcon();			
					default:
						return sg.getIcon();	
					}
				}
			}
		}
		
		switch (color)
		{
		case 0:
			return "images/green.png";	
		case 1:
			return "images/orange.png";		
		case 2:
			return "images/red.png";			
		default:
			return "images/green.png";	
		}		
	}

	/**
	 * The first group holding the site gives the width or height; if its getter throws, the error
	 * is printed and the search goes on. With both flags false the result is 0.
	 */
	public int getIconWidthHeight(Integer siteId, boolean isWidth, boolean isHeight) {		

		if(siteGroupList != null)
		{
			for(SiteGroupElement sg : siteGroupList )
			{
				if(sg.getSiteHash().get(siteId)!=null)
				{					
					try
					{					
						if(isWidth)
							return sg.getIconWidth();
						else if(isHeight)
							return sg.getIconHeight();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		
		if(isWidth)
			return getIconWidth();
		else if(isHeight)
			return getIconHeight();
		else
			return 0;
	}
	
	public boolean isDivdata() {
		return divdata;
	}

	public void setDivdata(boolean divdata) {
		this.divdata = divdata;
	}

	public boolean isBubblePopUp() {
		return bubblePopUp;
	}

	public void setBubblePopUp(boolean bubblePopUp) {
		this.bubblePopUp = bubblePopUp;
	}
	
	public String getCurrentvaluediv() {
		return currentvaluediv;
	}
	
	public void setCurrentvaluediv(String currentvaluediv) {
		this.currentvaluediv = currentvaluediv;
	}	

	public ArrayList<SiteGroupElement> getSiteGroupList() {
		return siteGroupList;
	}

	public void setSiteGroupList(ArrayList<SiteGroupElement> siteGroupList) {
		this.siteGroupList = siteGroupList;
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

	public String getTopLeft() {
		return topLeft;
	}

	public void setTopLeft(String topLeft) {
		this.topLeft = topLeft;
	}

	public String getBottomRight() {
		return bottomRight;
	}

	public void setBottomRight(String bottomRight) {
		this.bottomRight = bottomRight;
	}	

	public String getTwPath() {
		return twPath;
	}

	public void setTwPath(String twPath) {
		this.twPath = twPath;
	}	

	/**
	 * Writes one SetBubblePopup call for each site, selected by the id '#' plus its display name.
	 * The popup HTML is escaped to fit inside a single-quoted script string.
	 */
	private void createBubblePopupScript(PrintWriter out, UserContext uc)
	{
		out.println("");
		out.println("<script type=\"text/javascript\">");
		out.println("");
		out.println("<!--");
		out.println("");
		out.println("$(document).ready(function() {");
		out.println("");
		out
				.println("// The following code creates a  Bubble Popup opening when mouse is over on the element with ID '#dummy1'.");
		for (int i = 0; i < siteList.size(); i++)
		{
			Site st = siteList.get(i);
			String sitename = st.getDisplayName();
			String sitehtml = siteHash.get(st.getId()).toString();
			out.println("$('#" + jsEscape(sitename) + "').SetBubblePopup({");
			out.print("innerHtml: '");
			out.print(jsEscape(sitehtml));
			out.print("',");
			out.println("");
			out.println("bubbleAlign: 'right',");
			out.println("distanceFromTarget: 25,");
			out.println("openingVelocity: 250,");
			out.println("closingDelay: 150,");
			out.println("hideTail: true,\t");
			out.println("showOnMouseOver: true,\t");
			out.println("zIndex: 100,");
			out.println("width: 'auto'});");

		}
		out.println("});");
		out.println("");
		out.println("//-->");
		out.println("");
		out.println("");
		out.println("</script>");
	}

	/**
	 * A mouseup on mapwrap clears the element with id 'divdata'. The icon event on each site's
	 * element replaces the content of currentvaluediv with that site's popup HTML.
	 */
	private void createDivDataScript(PrintWriter out, UserContext uc)
	{
		out.println("");
		out.println("<script type=\"text/javascript\">");
		out.println("");
		out.println("<!--");
		out.println("");
		out.println("// The following code attaches mouserover and mouseout events with the markers.");
		out.println("Event.add(window, 'load', function() {");
		out.println("Event.add('mapwrap', 'mouseup', function() {");
		out.println(" var el = document.getElementById('divdata');");
		out.println("el.innerHTML = '';");
		out.println("});");
		for (int i = 0; i < siteList.size(); i++)
		{
			Site st = siteList.get(i);
			String sitename = st.getDisplayName();
			String sitehtml = siteHash.get(st.getId()).toString();
			out.println("Event.add('" + jsEscape(sitename) + "', '" + getIconEvent() + "', function() {");
			out.println(" var el = document.getElementById('" + getCurrentvaluediv()
					+ "');");
			out.println("el.innerHTML = '';");
			out.println("el.innerHTML = '" + jsEscape(sitehtml) + "';");
			out.println(" });");
		}

		out.println("});");
		out.println("");
		out.println("//-->");
		out.println("");
		out.println("");
		out.println("</script>");
	}	
	
	/*add a group element, which is site name and the icons to it*/
	public void addToSiteGroup(SiteGroupElement sg)
	{
		siteGroupList.add(sg);
	}
	
	/**
	 * Fills each site group with the sites of its unrefined group so icon lookups can find them.
	 * Unknown group names are logged and skipped.
	 */
	private void setIconsBySiteGroup(UserContext uc)
	{
		if(siteGroupList != null)
		{
			/*for each site group, get the site names contained and add them to the site group for later reference*/
			for(SiteGroupElement sg : siteGroupList)
			{
				String groupName = sg.getName();
				TsGroup tsgroup = uc.getGroup(groupName);
				if(tsgroup == null)
				{
					Logger.instance().warning("Refine with invalid group name '" + groupName + "'");
					continue;
				}

				for(TimeSeriesIdentifier tsExpanded : tsgroup.getExpandedList())
				{
					if (tsExpanded == null)
						continue;
					Site s = tsExpanded.getSite();
					if(s != null)
					{
						sg.addSite(s);
					}
				}
			}
		
		}
	}
	
	
	/**
	 * Refines are chained: each makeRefinedGroup gets the name the last one returned, so with
	 * refines R1 then R2, R2 acts on R1's result. The data ids of the final group are added both
	 * to the site group and to refinedTsList, which is never cleared here.
	 */
	private void refineByGroup(UserContext uc)
	{
		String groupName;
		for(SiteGroupElement sg : siteGroupList)
		{

			groupName = sg.getName();
			ArrayList<RefineGroupElement> refinedList = sg.getGroupRefines();
			if (refinedList != null)
			{
				for (RefineGroupElement refine : refinedList)
				{
					groupName = refine.makeRefinedGroup(groupName, uc);
				}
					
			}

			TsGroup tsgroup = uc.getGroup(groupName);
			if(tsgroup == null)
			{
				Logger.instance().warning("Refine with invalid group name '" + groupName + "'");
				continue;
			}
			for(TimeSeriesIdentifier tsExpanded : tsgroup.getExpandedList())
			{
				sg.addDataId(tsExpanded.getKey());
				refinedTsList.add(tsExpanded.getKey());
			}
		}
	}
	
	/**
	 * Linear search of refinedTsList.
	 */
	private boolean isTimeSeriesRefined(int dataId){
		return refinedTsList.contains(dataId);
	}	

	/**
	 * A null string becomes "null" through String.valueOf. For example, a<b & "c" becomes a&lt;b
	 * &amp; &quot;c&quot;.
	 */
	private static String htmlEscape(String s)
	{
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (char c : str.toCharArray())
		{
			switch (c)
			{
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Makes text fit inside either kind of quoted script string, e.g. O'Hare becomes O\'Hare.
	 * Angle brackets and ampersands become hex escapes, so the text cannot close the surrounding
	 * script tag.
	 */
	private static String jsEscape(String s)
	{
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (char c : str.toCharArray())
		{
			switch (c)
			{
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\x3C"); break;
			case '>': sb.append("\\x3E"); break;
			case '&': sb.append("\\x26"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Letters, digits, '-' and '_' stay as they are, and any other char becomes a backslash, its
	 * hex code and a space that ends the escape, e.g. "A.B" becomes "A\2e B".
	 */
	private static String cssEscape(String s)
	{
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (char c : str.toCharArray())
		{
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| (c >= '0' && c <= '9') || c == '-' || c == '_')
				sb.append(c);
			else
				sb.append('\\').append(Integer.toHexString(c)).append(' ');
		}
		return sb.toString();
	}

	public String getCtrlName() {
		return "StaticMap";
	}

	public String getIconEvent() {
		return iconEvent;
	}

	public void setIconEvent(String iconEvent) {
		this.iconEvent = iconEvent;
	}

	/*determine if top-left or center or bottom right it. */
	/*find the xy coordinates of left top locations*/
	public Point getIconCoord(Point px, int siteId)
	{
		String iconHotSpot = "center";		
		int x = px.x;
		int y = px.y;
		int iconWidth = this.iconWidth;
		int iconHeight = this.iconHeight;
		
		if(siteGroupList != null)
		{
			for(SiteGroupElement sg : siteGroupList)
			{
				if(sg.getSiteHash().get(siteId)!=null)
				{					
					try
					{
						iconWidth = sg.getIconWidth();
						iconHeight = sg.getIconHeight();
					
						iconHotSpot = sg.getIconHotSpot();						

					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		
		IconHotSpot ihs = IconHotSpot.getByName(iconHotSpot);
		if (ihs == null)
			ihs = IconHotSpot.center;
		switch (ihs)
		{
		case center:			
			px.x = x - iconWidth/2;
			px.y = y - iconHeight/2;
			return px; 
		case topleft:
			return px;	
		case topright:
			px.x = x - iconWidth;
			return px;
		case topcenter:
			px.x = x - iconWidth/2;
			return px;
		case bottomleft:
			px.y = y - iconHeight;
			return px;
		case bottomright:
			px.x = x - iconWidth;
			px.y = y - iconHeight;
			return px;
		case bottomcenter:
			px.x = x - iconWidth/2;
			px.y = y - iconHeight;
			return px;
		case leftcenter:
			px.y = y - iconHeight/2;
			return px;
		case rightcenter:
			px.x = x - iconWidth;
			px.y = y - iconHeight/2;
			return px;			
		default:
			return px;				
		}		
				
	}

	public String getSiteInfoPage() {
		return siteInfoPage;
	}

	public void setSiteInfoPage(String siteInfoPage) {
		this.siteInfoPage = siteInfoPage;
	}
	
	/**
	 * The icon point placed on the site's location: a corner, an edge middle or the center.
	 */
	public enum IconHotSpot
	{
		center, topleft,topright, bottomleft, bottomright, leftcenter, rightcenter,bottomcenter,topcenter ;
		
		/**
		 * Matches names without regard to case, e.g. "TopLeft" gives topleft. Returns null when
		 * nothing matches, including for null.
		 */
		public static IconHotSpot getByName(String name)
		{
			IconHotSpot result = null;
			for (IconHotSpot ihs : IconHotSpot.values())
			{
				if (ihs.toString().equalsIgnoreCase(name))
				{
					result = ihs;
					break;
				}
					
			}
				
			return result;
		}
	
	}

	
}
