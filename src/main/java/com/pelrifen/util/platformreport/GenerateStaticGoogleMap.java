/*
 * Builds an HTML page that shows each MapInfo record as a clickable marker on a Google Maps
 * (version 2 API) map, then writes it to a file. createHTMLMapPage runs the steps in a fixed
 * order. It first replaces any empty center coordinate with the median of the record coordinates.
 * It then appends the header, the head with its script, the body and the closing tag to one shared
 * StringBuffer, and finally writes that buffer out. Each record value that reaches the script
 * passes through escapeHtml plus escapeJsString, jsNumber or jsIdentifierPart first.
 */
package com.pelrifen.util.platformreport;

import ilex.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class GenerateStaticGoogleMap {
	/**
	 * Prefix for every message this class sends to the logger.
	 */
	private String module = "GenerateStaticGoogleMap";
	/**
	 * Center coordinates as text; findMapCenterCoordinates replaces an empty string with the
	 * computed median, and any other value is used as given.
	 */
	private String mapLatitudeCenter;
	private String mapLongitudeCenter;
	private ArrayList<MapInfo> mapInfoDataList;
	private String mapHtmlFileName;
	private String networkListName;
	/**
	 * Holds the page under construction; createHTMLMapPage replaces it on each call, so the append
	 * methods only work after that.
	 */
	private StringBuffer outputBuffer;

	public GenerateStaticGoogleMap(String mapLatitudeCenter,
								   String mapLongitudeCenter, 
								   ArrayList<MapInfo> mapInfoDataList,
								   String mapHtmlFileName, 
								   String networkListName) {
		this.mapLatitudeCenter = mapLatitudeCenter;
		this.mapLongitudeCenter = mapLongitudeCenter;
		this.mapInfoDataList = mapInfoDataList;
		this.mapHtmlFileName = mapHtmlFileName;
		this.networkListName = networkListName;
	}

	public void createHTMLMapPage() {
		// Must run before createJavaScriptCode, which reads both center fields for setCenter.
		findMapCenterCoordinates();
		this.outputBuffer = new StringBuffer("");
		createHTMLHeader();
		
		createJavaScriptCode();

		createHTMLBody();

		closeHtml();

		writeReport(mapHtmlFileName, this.outputBuffer.toString());

	}

	/**
	 * Parses every record's coordinates into parallel arrays, sorts each array on its own and
	 * takes the middle value (or the mean of the two middle values) as the center.
	 */
	private void findMapCenterCoordinates()
	{
		double latitudeCoordinates[];
		double longitudeCoordinates[];
		double mapLatitudeCenterDouble=0;
		double mapLongitudeCenterDouble=0;
		if(mapInfoDataList != null)
		{
			latitudeCoordinates = new double[mapInfoDataList.size()];
			longitudeCoordinates = new double[mapInfoDataList.size()];
			
			int index=0;
			for(MapInfo tempMapInfoData : mapInfoDataList)
			{
				// Null records are skipped without advancing index, so they leave no slot in the
				// arrays.
				if(tempMapInfoData == null)
					continue;
				try
				{
					// A null or empty value is not parsed, and its slot keeps the array default of
					// 0.0.
					if(tempMapInfoData.getLatitude() != null && 
					   !tempMapInfoData.getLatitude().equals(""))
						latitudeCoordinates[index] = Double.parseDouble(tempMapInfoData.getLatitude().trim());
					if(tempMapInfoData.getLongitude() != null && 
					   !tempMapInfoData.getLongitude().equals(""))
					longitudeCoordinates[index] = Double.parseDouble(tempMapInfoData.getLongitude().trim());
				}
				catch(NumberFormatException nfe)
				{
					Logger.instance().failure(
							module + ":findMapCenterCoord "
							+ nfe.getMessage());
				}
				// Index advances for every non-null record, including one whose parse failed, so
				// that record counts as 0.0 in the median.
				index++;
				
			}
			// Only the first index slots are sorted, so the unused zero slots left at the end by
			// null records stay out of the median.
			Arrays.sort(latitudeCoordinates, 0, index);
			// Sorting lets the median be read by position. With latitudes 40, 10, 30, 20 the
			// sorted slots give (30 + 20) / 2 = 25. With three points, slot index/2 = 1 is taken.
			Arrays.sort(longitudeCoordinates, 0, index);
			
			// Use the median coordinates as the default map center (0,0 with no points)
			if(index%2 == 0 && index > 0)
				mapLatitudeCenterDouble = (latitudeCoordinates[index/2] + latitudeCoordinates[index/2 - 1])/2;
			else if(index > 0)
				mapLatitudeCenterDouble = latitudeCoordinates[index/2];
			if(index%2 == 0 && index > 0)
				mapLongitudeCenterDouble = (longitudeCoordinates[index/2] + longitudeCoordinates[index/2 - 1])/2;
			else if(index > 0)
				mapLongitudeCenterDouble = longitudeCoordinates[index/2];
			
			// Only an empty caller value is replaced, using Java's double-to-text form, for
			// example 25.0.
			if(mapLatitudeCenter.equals(""))
				mapLatitudeCenter =  mapLatitudeCenterDouble + "";
			if(mapLongitudeCenter.equals(""))
				mapLongitudeCenter =  mapLongitudeCenterDouble + "";	
		}
		
	}
	/**
	 * Emits the XHTML Strict doctype and opening html element; createJavaScriptCode opens the head
	 * right after.
	 */
	private void createHTMLHeader() {
		this.outputBuffer.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
	}

	/**
	 * Emits the head, whose initialize function centers the map at zoom 8 and adds controls. For
	 * each non-null record it also defines a marker function and a point variable and adds that
	 * marker as an overlay.
	 */
	private void createJavaScriptCode() {
		
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t<head>");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t<title>DCP Locations for " + escapeHtml(networkListName) + "</title>");
		this.outputBuffer.append("\n");		
		this.outputBuffer.append("\t<script src=\"http://maps.google.com/maps?file=api&v=2\"");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\ttype=\"text/javascript\"></script>");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t<script type=\"text/javascript\">");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\tfunction initialize() {");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\tif (GBrowserIsCompatible()) {");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("    \tvar map = new GMap2(document.getElementById(\"map_canvas\"));");
		this.outputBuffer.append("\n");
		// jsNumber turns a center that is not numeric into the script literal null.
		this.outputBuffer.append("\t\tmap.setCenter(new GLatLng(" + jsNumber(mapLatitudeCenter) + "," + jsNumber(mapLongitudeCenter) + "), 8);");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\tmap.addControl(new GSmallMapControl());");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\tmap.addControl(new GSmallMapControl());");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\tmap.addControl(new GMapTypeControl());");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\tvar baseIcon = new GIcon();");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\tbaseIcon.shadow = \"http://www.google.com/mapfiles/shadow50.png\";");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\tbaseIcon.iconSize = new GSize(20, 34);");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\tbaseIcon.shadowSize = new GSize(37, 34);");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\tbaseIcon.iconAnchor = new GPoint(9, 34);");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\tbaseIcon.infoWindowAnchor = new GPoint(9, 2);");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t\tbaseIcon.infoShadowAnchor = new GPoint(18, 25);");
		this.outputBuffer.append("\n");
		
		// Counts only non-null records; its value is passed as the marker function's index
		// argument.
		int index=0;
		for(MapInfo tempMapInfoData : mapInfoDataList)
		{
			if(tempMapInfoData == null)
				continue;
			// The address becomes part of the generated function and variable names, for example
			// CE-12 3 becomes CE_12_3.
			String dcpId = jsIdentifierPart(tempMapInfoData.getDcpAddress());
			this.outputBuffer.append("\t\tfunction createMarker_"+ dcpId + "(point, index) {");
			this.outputBuffer.append("\n");
			this.outputBuffer.append("\t\t\tvar blueIcon = new GIcon(G_DEFAULT_ICON);");
			this.outputBuffer.append("\n");
			this.outputBuffer.append("\t\t\tblueIcon.image = \"http://gmaps-samples.googlecode.com/svn/trunk/markers/blue/blank.png\";");
			this.outputBuffer.append("\n");
			
			this.outputBuffer.append("\t\t\tmarkerOptions = { icon:blueIcon };");
			this.outputBuffer.append("\n");
			this.outputBuffer.append("\t\t\tvar marker = new GMarker(point, markerOptions);");
			this.outputBuffer.append("\n");
			
			this.outputBuffer.append("\t\t\tGEvent.addListener(marker, \"click\", function() {");
			this.outputBuffer.append("\n");
			this.outputBuffer.append("\t\t\tmarker.openInfoWindowHtml(\"NWSHB5 <b>\" + \"" + 
										escapeJsString(escapeHtml(tempMapInfoData.getNwsName())) + "\"+\"</b> <BR>\" +\"USGS # <b>\" + \"" +  escapeJsString(escapeHtml(tempMapInfoData.getUsgsStationNum())) + "\"" +
										" + \"</b><BR>\" +\"Dcp Address <b>\" + \"" + escapeJsString(escapeHtml(tempMapInfoData.getDcpAddress())) + "\"" + " + \"</b><BR>" +
										"\" +\"Latitude <b>\" + \"" + escapeJsString(escapeHtml(tempMapInfoData.getLatitude())) + "\"" + " + \"</b><BR>" +
										"\" +\"Longitude <b>\" + \"" + escapeJsString(escapeHtml(tempMapInfoData.getLongitude())) + "\"" + " + \"</b>" +
										"\");");
			this.outputBuffer.append("\n");
			this.outputBuffer.append("\t\t\t});");
			this.outputBuffer.append("\n");
			this.outputBuffer.append("\t\t\treturn marker;");
			this.outputBuffer.append("\n");
			this.outputBuffer.append("\t\t}");
			this.outputBuffer.append("\n");
			// A missing or non-numeric coordinate becomes null in the GLatLng call.
			this.outputBuffer.append("\tvar point_" + dcpId +"= new GLatLng(" + jsNumber(tempMapInfoData.getLatitude()) + "," + 
										jsNumber(tempMapInfoData.getLongitude()) + ");");
			this.outputBuffer.append("\n");
			this.outputBuffer.append("\tmap.addOverlay(createMarker_" + dcpId + "(point_" + dcpId + "," + index + "));");
			this.outputBuffer.append("\n");
	        index++;
		}
		// The first brace closes the GBrowserIsCompatible block and the second closes initialize.
		this.outputBuffer.append("\t}");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("}");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t</script>");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t</head>");
		this.outputBuffer.append("\n");
	}

	private void createHTMLBody() {
		// initialize looks up the map_canvas div below, so it runs on load, once the div exists.
		this.outputBuffer.append("<body onload=\"initialize()\" onunload=\"GUnload()\">");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t<p><b> DCP Locations for " + escapeHtml(networkListName) + "</b></p>");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("\t<div id=\"map_canvas\" style=\"width: 750px; height: 850px\"></div>");
		this.outputBuffer.append("\n");
		this.outputBuffer.append("</body>");
		this.outputBuffer.append("\n");
	}

	private void closeHtml() {
		this.outputBuffer.append("</html>");
	}

	/**
	 * String.valueOf makes a null input the text null; the five characters that are special in
	 * HTML text and attributes become entities.
	 */
	private static String escapeHtml(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (char c : v.toCharArray()) {
			switch (c) {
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

	private static String escapeJsString(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for (char c : v.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029')
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String jsIdentifierPart(String s) {
		// Every character outside letters, digits and underscore becomes an underscore, for
		// example 12.3-A becomes 12_3_A.
		return String.valueOf(s).replaceAll("[^A-Za-z0-9_]", "_");
	}

	/**
	 * Reformats the value through Double, so " 38.50 " yields 38.5 and abc yields null; only a
	 * number or null reaches the script.
	 */
	private static String jsNumber(String s) {
		if (s == null)
			return "null";
		try {
			return String.valueOf(Double.parseDouble(s.trim()));
		} catch (NumberFormatException e) {
			return "null";
		}
	}

	/**
	 * Writes the generated map page to an .html file
	 * 
	 * @param htmlReportName
	 *            - The name of the html file to be generated
	 * @param outputString
	 *            - the data that should be placed in the file
	 */
	private void writeReport(String htmlReportName, String outputString) {
		try {
			// A name without the extension gets it appended, for example net1 becomes net1.html.
			if (htmlReportName.endsWith(".html") == false)
				htmlReportName = htmlReportName + ".html";

			// The writer is closed on exit. An IOException from opening, writing or closing is
			// logged and not rethrown.
			try (FileWriter fstream = new FileWriter(new File(htmlReportName))) {
				fstream.write(outputString);
			}
		} catch (IOException e) {
			Logger.instance().failure(module + " " + e.getMessage());
		}
	}
}
