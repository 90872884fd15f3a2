package com.pelrifen.analysis.web;

import ilex.util.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.TimeZone;

/**
This class represents a WebSite, which is a set of WebPages that are
governed by the same CSS, and NORTH and SOUTH HTML header and footer
files.
*/
public class WebSite
{
	/** The name of this website */
	private String name;

	/** Full path to the HTML file to be included at the TOP of each page */
	private String northHtmlFile;

	/** Full path to the HTML file to be included at the BOTTOM of each page */
	private String southHtmlFile;

	/** Background setting for the pages, if present. */
	private String background;

	/** If present, this is the text for the style section. */
	private String css;

	/** The top page of the site. */
	private String topPage;


	/**
	  The full path to the website directory.  This, along with the
	  relative page path is where the output page is written.
	*/
	private String siteDirectory;
	
	/** Directory where to find images used in the pages */
	private String imageFilesDir = null;

	/** Collection of pointers to the pages. */
	private HashMap<String,WebPage> pages;

	/** Collection of pointers to the charts. */
	private HashMap<String,ChartSpec> charts;

	/**
	 * This will be used to set the css for html <table> elements
	 */
	private String htmlTableStyle = null;
	
	/** Default timezone. */
	private String tz;
	
	/** Time zone object for the default timezone. */
	private TimeZone timeZone;
	/**
	 * This property is used to set the doctype meta tag for the html pages.
	 * e.g. "public \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\""
	 */
	private String doctype;
	
	/** Directory where we find icons and JS */
	private String pageFilesDir = null;
	/** Name of the JS file for the calendar */
	private String jsCalender = null;
	/** Name of the Javascript file */
	private String js = null;
	/** 
	 * This property can point to the location of a fav icon for the pages.
	 * e.g. "static_files/icons/favicon.ico"
	 */
	private String favicon = null;

	/**
	 * Shared site read by the chart and image code for its default time zone and image directory;
	 * it stays null until setInstance is called.
	 */
	private static WebSite instance = null;

	public static WebSite getInstance()
	{
		return instance;
	}
	/**
	 * Must run before WindPlotChart.run, ImageRenderer.initialize or ImageTreeNode.getImageTime,
	 * which all read getInstance() without a null check.
	 */
	public static void setInstance(WebSite website)
	{
		instance = website;
	}
	
	/** Constructor */
	public WebSite()
	{
		htmlTableStyle = null;
		name = null;
		northHtmlFile = null;
		southHtmlFile = null;
		background = null;
		css = null;
		topPage = null;


		pages = new HashMap<String,WebPage>();
		charts = new HashMap<String,ChartSpec>();
		
		// Default zone is UTC; going through setTZ keeps tz and timeZone in step.
		setTZ("UTC");
		favicon = null;
		pageFilesDir = null;
	}

	public String getSiteDirectory()
	{
		return siteDirectory;
	}

	public void setSiteDirectory(String siteDirectory)
	{
		this.siteDirectory = siteDirectory;
	}

	public WebPage findPage(String name)
	{
		return pages.get(name);
	}

	/**
	 * Sets the page's back-reference before storing it; a second page under the same name replaces
	 * the first.
	 */
	public void addPage(String name, WebPage page)
	{
		page.setWebSite(this);
		pages.put(name,page);
	}

	public ChartSpec findChart(String name)
	{
		return charts.get(name);
	}

	/**
	 * A chart under an existing name replaces the earlier one.
	 */
	public void addChart(String name, ChartSpec chart)
	{
		charts.put(name, chart);
	}

	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}

	public void setNorthHtmlFile(String northHtmlFile)
	{
		this.northHtmlFile = northHtmlFile;
	}
	public String getNorthHtmlFile()
	{
		return this.northHtmlFile;
	}

	public void setSouthHtmlFile(String southHtmlFile)
	{
		this.southHtmlFile = southHtmlFile;
	}
	public String getSouthHtmlFile()
	{
		return this.southHtmlFile;
	}

	public void setBackground(String background)
	{
		this.background = background;
	}
	public String getBackground()
	{
		return this.background;
	}


	public void setTopPage(String topPage)
	{
		this.topPage = topPage;
	}
	public String getTopPage()
	{
		return this.topPage;
	}

	public void setCss(String css)
	{
		this.css = css;
	}
	public String getCss()
	{
		return this.css;
	}

	/**
	 * Returns the map's live values view, so pages added later show up in it.
	 */
	public Collection<WebPage> getPage()
	{
		return pages.values();
	}
	public String getTZ()
	{
		return tz;
	}
	/**
	 * Stores both the zone ID and its TimeZone object, so getTimeZone always matches getTZ.
	 */
	public void setTZ(String tz)
	{
		timeZone = TimeZone.getTimeZone(tz);
		if (timeZone == null || (timeZone.getID().equals("GMT") && !"GMT".equals(tz)))
		{
			Logger.instance().warning("Invalid timezone '" + tz + "' -- will use UTC.");
			tz = "UTC";
			timeZone = TimeZone.getTimeZone("UTC");
		}
		this.tz = tz;
	}
	public TimeZone getTimeZone()
	{
		return timeZone;
	}
	public String getHtmlTableStyle()
	{
		return htmlTableStyle;
	}
	public void setHtmlTableStyle(String s)
	{
		htmlTableStyle = s;
	}
	public void setIcon(String f) {
		favicon = f;
	}
	public String getIcon() {
		return favicon;
	}
	public String getDoctype() {
		return doctype;
	}
	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}
	public String getPageFilesDir() {
		return pageFilesDir;
	}
	public void setPageFilesDir(String pageFilesDir) {
		this.pageFilesDir = pageFilesDir;
	}
	public String getJs() {
		return js;
	}
	public void setJs(String js) {
		this.js = js;
	}
	public String getJsCalender() {
		return jsCalender;
	}
	public void setJsCalender(String jsCalender) {
		this.jsCalender = jsCalender;
	}
	public String getImageFilesDir() {
		return imageFilesDir;
	}
	public void setImageFilesDir(String imageFilesDir) {
		this.imageFilesDir = imageFilesDir;
	}

}
