/*
 * Builds a Google Maps view with one coloured marker per site. htmlHeader picks the time series
 * (the configured group, else the user's "group" property, else every data descriptor in the
 * database) and folds them by site id into three things: an HTML info-window text, the worst flag
 * severity, and a comma list of data ids. It then writes a script that defines showMap() and adds
 * a marker for each site whose coordinates parse. run writes the map div, and beforeEndOfBody
 * writes the showMap() call, so the head script and the div must already be in the page when that
 * call runs.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.db.Site;
import decodes.tsdb.DbIoException;
import decodes.tsdb.TimeSeriesIdentifier;
import decodes.tsdb.TsGroup;

import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
    Writes a Google map with a marker for each site to the HTML output.
*/
public class GoogleMapElement extends PageElement
{
	/**
	 * Subtracted from the current time to give the start of each plot link, so the link covers the
	 * last seven days.
	 */
	public static final long WEEK = 7L*24L*3600000L; // One week in ms
	/**
	 * Map centre and zoom are used as set when not dynamic, and as fallbacks for the latitude,
	 * longitude and zoom user properties when dynamic.
	 */
	private double lat;
	private double lon;
	private int zoom;
	/**
	 * Pixel size of the div written by run.
	 */
	private int height;
	private int width;
	private String group;
	/**
	 * Each of these page URLs that is not null adds one link to every marker's info window.
	 */
	private String plotPage;
	private String siteInfoPage;
	private String stationImagePage;
	private boolean dynamic;
	private String apiKey;
	/**
	 * Rewritten by every degMinSec call. It is false only when an 'E' follows the seconds, and the
	 * longitude fallback reads it right after that call to choose the sign.
	 */
	private boolean westLongitude = true;
	
	/**
	 * Formats the timestart of plot links. htmlHeader moves it to the user's time zone when one is
	 * set, and that change stays for later calls on this element.
	 */
	SimpleDateFormat sdf;
	
	public GoogleMapElement()
	{
		super();
		lat = 30.0; lon = -85.0;
		zoom = 8;
		height = 600;
		width = 600;
		group = null; // If null, show ALL.
		apiKey = null;
		plotPage = null;
		siteInfoPage = null;
		stationImagePage = null;
		dynamic = false;
		sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
		sdf.setTimeZone(WebSite.getInstance().getTimeZone());
	}

	/**
	 * Writes the map script into the page head. An unknown group name writes an error response and
	 * returns before any script is written.
	 */
	public void htmlHeader(PrintWriter out, UserContext userContext)
		throws DbIoException, WebPageException
	{
		// A local copy lets the user-property fallback leave the configured group unchanged.
		String group = this.group;
		if (group == null)
			group = userContext.getProperty("group");
				
		ArrayList<DataDescriptor> dds;
		System.out.println("GoogleMapElement Group = " + group);
		if (group == null)
			dds = userContext.getTsdb().listDataDescriptors(true);
		else
		{
			TsGroup tsg = userContext.getGroup(group);
			if (tsg == null)
			{
				errorResponse(out, userContext, "Cannot display google map, no such time-series group '"
					+ group + "'");
				return;
			}
			// Each expanded group member is cast to DataDescriptor, so every member must be one.
			ArrayList<TimeSeriesIdentifier> tsids = 
				tsg.getExpandedList();
			dds = new ArrayList<DataDescriptor>();
			for(TimeSeriesIdentifier tsid : tsids)
				dds.add((DataDescriptor)tsid);
			System.out.println("GoogleMapElement Group desc in else= " 
				+ tsg.getDescription() + " dds size = " + dds.size());
		}

// Iterate through and collect sites. If duplicate, accumulate descriptions.
		ArrayList<Site> sites = new ArrayList<Site>();
		// All three maps are keyed by site id: the info HTML, the highest severity seen, and the
		// data ids for the plot link. The sites list keeps first-seen order for marker output.
		HashMap<Integer, StringBuilder> site2buf = new HashMap<Integer, StringBuilder>();
		HashMap<Integer, Integer> site2severity = new HashMap<Integer, Integer>();
		HashMap<Integer, String> site2dataids = new HashMap<Integer, String>();

		// Formats value times in the info window. It hides the field of the same name, which keeps
		// its own pattern for the plot link.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HH:mm");
		sdf.setTimeZone(WebSite.getInstance().getTimeZone());
		if (userContext.getTimeZone() != null)
		{
			sdf.setTimeZone(userContext.getTimeZone());
			this.sdf.setTimeZone(userContext.getTimeZone());
		}
		// Two decimals, so 12.3456 shows as 12.35.
		DecimalFormat dv = new DecimalFormat("###0.00");
		
		for(DataDescriptor dd : dds)
		{
			if (dd == null)
			{
				continue;
			}
			Site site = dd.getSite();
			if (site == null)
				continue;

			int sid = site.getId();
			String dispName = dd.getTsName();
			System.out.println("GoogleMapElement site id = " + sid 
				+ ", tsname=" + dispName);

			// The first descriptor of a site creates its buffer and seeds severity 0 and an empty
			// id list. Later descriptors of that site read the stored severity.
			Integer siteId = new Integer(sid);
			StringBuilder sb = site2buf.get(siteId);
			int severity = 0;
			if (sb == null)
			{
				System.out.println("GoogleMapElement Creating buffer for site id = " + sid);
				String dispNameSite = site.getDisplayName();
				sb = new StringBuilder("<b>Site:</b> " 
					+ dispNameSite + "<BR>"
					+ site.getBriefDescription());
				site2buf.put(siteId, sb);
				sites.add(site);
				site2severity.put(siteId, new Integer(0));
				site2dataids.put(siteId, "");
			}
			else 
				severity = site2severity.get(sid);
				
			System.out.println("GoogleMapElement fetching most recent value.");
			// A descriptor with no recent value adds no text, severity or id. A site whose series
			// all lack values still gets a green marker showing only its header.
			TimedVariable tv = userContext.getMostRecentValue(dd);
			if (tv != null)
			{
				System.out.println("GoogleMapElement done: " + tv.toString());
				// Severity 2 is written in red and 1 in #CC9900. The stored value only rises, so
				// the marker shows the site's worst reading.
				int dsev = DataFlag.getSeverityColor(tv.getFlags());
				if (dsev > severity)
					site2severity.put(new Integer(sid), new Integer(dsev));

				sb.append("<BR>");
				if (dsev == 2)
					sb.append("<FONT COLOR='Red'>");
				else if (dsev == 1)
					sb.append("<FONT COLOR='#CC9900'>");

				sb.append("<b>" + dispName + ":</b>");
				String val = "";
				// Values that cannot convert to a number fall back to their string form.
				try { val = dv.format(tv.getDoubleValue()); }
				catch(NoConversionException e) { val = tv.getStringValue(); }
				Date d = tv.getTime();
				sb.append(" " + val + " " + dd.getUnitsAbbr() + "  "
					+ sdf.format(d));
				if (dsev > 0)
					sb.append("</FONT>");

				// The first id is stored alone and later ones follow a comma, so 12 then 47 gives
				// 12,47.
				String dids = site2dataids.get(siteId);
				site2dataids.put(siteId, dids.length() > 0 ? (dids + "," + dd.getDataId()) :
					("" + dd.getDataId()));
			}
		}
		
		// The script loads the Maps API with apiKey and defines showMap(), which builds the map,
		// centres it and adds the markers.
		out.println("\n");		
		out.append("	<script src=\"http://maps.google.com/maps?file=api&amp;v=2&amp;key=" + apiKey + "\"");out.append("\n");
		out.append("	type=\"text/javascript\"></script>");out.append("\n");
		out.append("	<script type=\"text/javascript\">");out.append("\n");
		out.append("	function showMap() {");out.append("\n");
		out.append("		if (GBrowserIsCompatible()) {");out.append("\n");
		// The map is then centred. When dynamic, centre and zoom come from the user's latitude,
		// longitude and zoom properties through numberProperty, each falling back to the field
		// value.
		out.append("    	var map = new GMap2(document.getElementById(\"map\"));");out.append("\n");
				
// center the map and add controls
		if(isDynamic())
			out.append("		map.setCenter(new GLatLng(" + numberProperty(userContext, "latitude", lat)
				+ "," + numberProperty(userContext, "longitude", lon) + "), "
				+ numberProperty(userContext, "zoom", zoom) + ");");
		else
			out.append("		map.setCenter(new GLatLng(" + lat + "," + lon + "), " + zoom + ");");
		out.append("\n");
		out.append("		map.addControl(new GSmallMapControl());");out.append("\n");
		out.append("		map.addControl(new GMapTypeControl());");out.append("\n");
		out.append("		var baseIcon = new GIcon();");out.append("\n");
		out.append("		baseIcon.shadow = \"http://www.google.com/mapfiles/shadow50.png\";");out.append("\n");
		out.append("		baseIcon.iconSize = new GSize(10, 17);");out.append("\n");
		out.append("		baseIcon.shadowSize = new GSize(17, 17);");out.append("\n");
		out.append("		baseIcon.iconAnchor = new GPoint(9, 9);");out.append("\n");
		out.append("		baseIcon.infoWindowAnchor = new GPoint(9, 2);");out.append("\n");
		out.append("		baseIcon.infoShadowAnchor = new GPoint(18, 25);");out.append("\n\n");

		// The script's createMarker uses the red icon for severity 2, orange for 1 and green
		// otherwise, and opens the given HTML on click.
		out.append("		var greenIcon = 'http://gmaps-samples.googlecode.com/svn/trunk/markers/green/blank.png';\n");
		out.append("		var orangeIcon = 'http://gmaps-samples.googlecode.com/svn/trunk/markers/orange/blank.png';\n");
		out.append("		var redIcon = 'http://gmaps-samples.googlecode.com/svn/trunk/markers/red/blank.png';\n");
		out.append("		function createMarker(point, index, data, col)\n");
		out.append("		{ var myIcon = new GIcon(baseIcon);\n");
		out.append("       if (col == 2) myIcon.image = redIcon;\n");
		out.append("       else if (col == 1) myIcon.image = orangeIcon;\n");
		out.append("		  else myIcon.image = greenIcon;\n");
		out.append("		  markerOptions = { icon:myIcon };\n");
		out.append("		  var marker = new GMarker(point, markerOptions);\n");
		out.append("		  GEvent.addListener(marker, \"click\", \n");
		out.append("		    function()\n");
		out.append("		    { marker.openInfoWindowHtml(data);\n");
		out.append("		    });\n");
		out.append("		  return marker;\n");
		out.append("		}\n");
		
// Now for each site draw a marker
		int idx = 0;
		// Sites with blank coordinates are skipped. Each coordinate is first read as a decimal
		// with a hemisphere suffix. Only if that throws NumberFormatException is it read as
		// degrees, minutes and seconds, and a failure there skips the site.
		for(Site site : sites)
		{
			if (site.latitude == null || site.latitude.equals("")
			 || site.longitude == null || site.longitude.equals(""))
				continue;
			double dlat, dlon;
			try 
			{ 
				// Scans back past trailing characters that are neither digits nor '.'. For
				// "30.25N" the scan stops at index 4, i becomes 5, and it parses 30.25 with suffix
				// "N". An S in the suffix negates a positive value.
				String str = site.latitude;
				int i = str.length()-1;
				while(i > 0 && !Character.isDigit(str.charAt(i)) 
					&& str.charAt(i) != '.')
					i--;
				i++;
				dlat = Double.parseDouble(str.substring(0, i)); 
				if (str.substring(i).toUpperCase().indexOf('S') >= 0 && dlat > 0.0)
					dlat = -dlat;
			}
			catch(NumberFormatException ex) 
			{
				// A value such as "30 15 00" fails parseDouble and reaches degMinSec, which gives
				// 30.25.
				try { dlat = degMinSec(site.latitude); }
				catch(NumberFormatException e2)
				{
					System.out.println("GoogleMap: Bad latitude format '"
						+ site.latitude + "' in site " + site.getDisplayName()
						+ " -- skipped.");
					continue;
				}
				if (site.latitude.indexOf('S') >= 0 && dlat > 0.0)
					dlat = -dlat;
			}
			try 
			{ 
				// Uses the same scan as latitude, where a W suffix negates, so "85.5W" gives
				// -85.5.
				String str = site.longitude;
				int i = str.length()-1;
				while(i > 0 && !Character.isDigit(str.charAt(i)) 
					&& str.charAt(i) != '.')
					i--;
				i++;
				dlon = Double.parseDouble(str.substring(0, i)); 
				if (str.substring(i).toUpperCase().indexOf('W') >= 0 && dlon > 0.0)
					dlon = -dlon;
			}
			catch(NumberFormatException ex) 
			{
				try 
				{ 
					// The sign comes from westLongitude, which degMinSec has just set. "85 30 00"
					// has no E, so it gives 85.5 and then -85.5.
					dlon = degMinSec(site.longitude); 
					if (westLongitude && dlon > 0.0)
						dlon = -dlon;
				}
				catch(NumberFormatException e2)
				{
					System.out.println("GoogleMap: Bad longitude format '"
						+ site.longitude + "' in site " + site.getDisplayName()
						+ " -- skipped.");
					continue;
				}
			}
			
			int sid = site.getId();
			// Every listed site has a buffer, since both were filled together. Each marker gets a
			// script variable named point_ plus the site id.
			StringBuilder sb = site2buf.get(new Integer(sid));
			StringBuilder ext = new StringBuilder("alert(");
			if (sb != null)
			{
				out.append("		var point_" + sid + "= new GLatLng(" + dlat + "," + dlon + ");\n");
				int col = site2severity.get(new Integer(sid));
				String buf = sb.toString();
				// The plot link passes the site's data ids and a start one week before now,
				// formatted with the sdf field.
				if (plotPage != null)
					buf = buf + "<BR><a href='" + plotPage 
						+ "?dataIds=" + site2dataids.get(new Integer(sid))
						+ "&timestart=" + this.sdf.format(new Date(System.currentTimeMillis()-WEEK))
						+ "&timeend=now'>One Week Plot</a>";
				
				if (siteInfoPage != null)
					buf = buf + "<BR><a href='" + siteInfoPage 
						+ "?siteid=" + sid
						+ "'>Station Info</a>";
				
				if (stationImagePage != null)
					buf = buf + "<BR><a href='" + stationImagePage
						+ "?station=" + urlEncode(site.getDisplayName()) 
						+ "&description=" + urlEncode(site.getBriefDescription())
						+ "'>Station Images</a>";
				
				// The info HTML is escaped to fit a double-quoted script string, and the site's
				// severity picks the icon.
				out.append("		map.addOverlay(createMarker(point_" + sid + "," + (idx++) 
					+ ",\"" + jsEscape(buf) + "\", " + col + "));\n");
				
				ext.append(site.getDisplayName() + " : + "
					+ "map.fromLatLngToContainerPixel( point_" + sid + ", 8)+ '  || '+");
			}
			ext.append(" 'map sixe is '+map.getSize());");
			
		}
		// These lines close the compatibility check and showMap, then the script.
		out.append("	}");out.append("\n");
		out.append("}");out.append("\n");
		out.append("	</script>");out.append("\n");
		
	}	
	
	/**
	 * Writes the div that the script finds by the id "map", sized in pixels.
	 */
	public void run(PrintWriter out, UserContext userContext) throws DbIoException
	{
		out.println("");
		out.println("	<div id=\"map\" style=\"width: " + width + "px; height: " + height + "px\">"); 
  		out.println("</div>");
  		out.println("");	
	}
	
	/**
	 * Calls showMap() near the end of the body, once the map div exists.
	 */
	public void beforeEndOfBody(PrintWriter out,UserContext userContext)
	{
		System.out.println("GoogleMapElement.beforeEndOfBody");
		out.println("  <script type=\"text/javascript\">showMap();</script>");
	}
	
	public double getLat() {	return lat;	}
	public double getLon() {	return lon;	}
	public int getZoom() { return zoom;	}
	public int getHeight() {	return height;	}
	public int getWidth() {	return width;	}
	public String getGroup() { return group;	}

	public void setLat(double lat) {	this.lat = lat;	}
	public void setLon(double lon) {	this.lon = lon;	}
	public void setZoom(int zoom)	{ this.zoom = zoom; }
	public void setHeight(int height)
	{
		this.height = height;
	}
	public void setWidth(int width) 
	{ 
		this.width = width;	
	}
	public void setGroup(String group)
	{
		this.group = group;
	}
	
	public void setApiKey(String apiKey)
	{
		this.apiKey = apiKey;
	}

	public void setPlotPage(String plotPage)
	{
		this.plotPage = plotPage;
	}
	
	/**
	 * Returns the named user property re-formatted as a double, or dflt when it is missing or not
	 * a number. For example, " 31.5 " gives "31.5", and a zoom default of 8 comes back as "8.0".
	 */
	private static String numberProperty(UserContext userContext, String name, double dflt)
	{
		String s = userContext.getProperty(name);
		if (s != null)
		{
			try { return Double.toString(Double.parseDouble(s.trim())); }
			catch(NumberFormatException ex) {}
		}
		return Double.toString(dflt);
	}

	/**
	 * Prefixing "" turns null into the text "null" before encoding, and spaces become '+'.
	 */
	private static String urlEncode(String s)
	{
		try { return URLEncoder.encode("" + s, "UTF-8"); }
		catch(UnsupportedEncodingException ex) { return "" + s; }
	}

	/**
	 * Adds a backslash before each backslash and double quote, and turns newlines and carriage
	 * returns into \n and \r escapes. For example, a"b becomes a\"b, which fits inside a
	 * double-quoted script string.
	 */
	private static String jsEscape(String s)
	{
		StringBuilder r = new StringBuilder();
		for(int k = 0; k < s.length(); k++)
		{
			char c = s.charAt(k);
			if (c == '\\' || c == '"')
				r.append('\\').append(c);
			else if (c == '\n')
				r.append("\\n");
			else if (c == '\r')
				r.append("\\r");
			else
				r.append(c);
		}
		return r.toString();
	}

	/**
	 * Reads the first three digit runs as whole degrees, minutes and seconds, skipping any
	 * separators between them, and throws NumberFormatException if a run is missing. For example,
	 * "30d15m36s" gives 30 + 0.25 + 0.01 = 30.26.
	 */
	private double degMinSec(String s)
		throws NumberFormatException
	{
		int i = 0;
		while (i < s.length() && !Character.isDigit(s.charAt(i)))
			i++;
		if (i == s.length())
			throw new NumberFormatException("No degrees");
		// j starts one past the first digit found, so each run holds at least one digit.
		int j = i+1;
		while (j < s.length() && Character.isDigit(s.charAt(j)))
			j++;
		int degrees = Integer.parseInt(s.substring(i, j));
		i = j;
		while (i < s.length() && !Character.isDigit(s.charAt(i)))
			i++;
		if (i == s.length())
			throw new NumberFormatException("No minutes");
		j = i+1;
		while (j < s.length() && Character.isDigit(s.charAt(j)))
			j++;
		int minutes = Integer.parseInt(s.substring(i, j));
		i = j;
		while (i < s.length() && !Character.isDigit(s.charAt(i)))
			i++;
		if (i == s.length())
			throw new NumberFormatException("No seconds");
		j = i+1;
		while (j < s.length() && Character.isDigit(s.charAt(j)))
			j++;
		int seconds = Integer.parseInt(s.substring(i, j));
		// Reset on each call, so only an 'E' after the seconds of this string clears it.
		westLongitude = true;
		for(i=j; i<s.length(); i++)
			if (s.charAt(i) == 'E')
			{
				westLongitude = false;
				break;
			}
		
		return degrees + ((double)minutes)/60.0 + ((double)seconds)/3600.0;
	}

	public String getSiteInfoPage()
	{
		return siteInfoPage;
	}

	public void setSiteInfoPage(String siteInfoPage)
	{
		this.siteInfoPage = siteInfoPage;
	}

	public boolean isDynamic()
	{
		return dynamic;
	}

	public void setDynamic(boolean dynamic)
	{
		this.dynamic = dynamic;
	}

	public String getStationImagePage()
	{
		return stationImagePage;
	}

	public void setStationImagePage(String stationImagePage)
	{
		this.stationImagePage = stationImagePage;
	}

	public String getCtrlName() {
		return "GoogleMap";
	}
}
