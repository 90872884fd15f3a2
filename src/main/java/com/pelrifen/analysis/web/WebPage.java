package com.pelrifen.analysis.web;

import decodes.tsdb.DbIoException;
import decodes.tsdb.TsGroup;

import ilex.util.EnvExpander;
import ilex.util.IDateFormat;
import ilex.util.Logger;

import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class WebPage
{
	private static final long MS_PER_DAY = 1000L * 24 * 60 * 60L;

	/**
	 * These formatters are static and shared by all pages. The first WebPage created sets them up
	 * in the site's zone. Parse and format calls here synchronize on them because SimpleDateFormat
	 * is not thread-safe, and set the zone of the page that the calling thread renders.
	 */
	private static SimpleDateFormat timeSdf;
	private static SimpleDateFormat dateSdf;
	/** The user's zone for the page that this thread renders; null for the site's zone. */
	private static final ThreadLocal<TimeZone> userTz = new ThreadLocal<TimeZone>();

	private WebSite webSite;
	private String background;
	private String name;
	private String title;
	private String subtitle;
	private ArrayList<PageElement> elements;
	private GalroRioLogin login;

	public WebPage()
	{
		super();
		background = null;
		if (timeSdf == null)
		{
			timeSdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
			timeSdf.setTimeZone(WebSite.getInstance().getTimeZone());
			dateSdf = new SimpleDateFormat("dd-MMM-yyyy");
			dateSdf.setTimeZone(WebSite.getInstance().getTimeZone());
		}
		name = null;
		title = null;
		subtitle = null;
		elements = new ArrayList<PageElement>();
	}
	
	public void htmlHeader(PrintWriter out, UserContext userContext)
		throws WebPageException
	{
		// The user context's "timezone" property, if set, overrides the
		// site's time zone.
		// It holds for this thread's page alone, so other users' pages keep their own zone.
		userTz.set(userContext.getTimeZone());
		
		try
		{
			for(PageElement e : elements)
				e.htmlHeader(out, userContext);
		}
		catch(DbIoException ex)
		{
			Logger.instance().warning("DbIoException in htmlHeader: " + ex);
		}
	}
	
	public void run(PrintWriter out, UserContext userContext)
		throws WebPageException
	{
		// Do time range elements first so we can set user context properties
		for(PageElement e : elements)
			if (e instanceof TimeRangeElement)
			{
				TimeRangeElement tre = (TimeRangeElement)e;
				tre.setSilent();
				tre.run(out, userContext);
			}

	    // Derives "start" (date and time) and "datestart" (date only) from "timestart", formatted
	    // in the current display zone.
	    String stime = userContext.getProperty("timestart");
        if (stime != null)
        {
        	Date d = convert2Date(stime, false);
        	if (d != null)
        	{
				userContext.setProperty("start", formatTime(d));
	            userContext.setProperty("datestart", formatDate(d));
			}
    	}
    	String etime = userContext.getProperty("timeend");
        if (etime != null)
        {
        	// isEnd=true makes a date-only end time run to the last millisecond of that day.
        	Date d = convert2Date(etime, true);
        	if (d != null)
        	{
				userContext.setProperty("end", formatTime(d));
	            userContext.setProperty("dateend", formatDate(d));
			}
    	}

    	// Comma-separated site IDs become a transient group named "selected_sites". Bad IDs are
    	// logged and skipped. Pointing "group" at that name makes getGroup() return this group.
    	String siteIds = userContext.getProperty("siteIds");
    	if (siteIds != null)
    	{
    		String groupName = "selected_sites";
    			TsGroup g = new TsGroup();
    			g.setGroupName(groupName);
    			g.setTransient();
    		StringTokenizer st = new StringTokenizer(siteIds, ",");
    		while(st.hasMoreTokens())
    		{
    			String siteIdStr = st.nextToken();
    			try
    			{
    				int x = Integer.parseInt(siteIdStr);
    				g.addSiteId(x);
    				Logger.instance().info("Added site ID=" + x + " # sites = " + g.getSiteIdList().size());
    			}
    			catch(NumberFormatException e) {
    				Logger.instance().warning("Bad siteId: " + siteIdStr + " -- ignored.");
    			}
    		}
    		userContext.setSelectedSites(g);
    		Logger.instance().info("All Done: group " + g.getGroupName() + " has " + g.getSiteIdList().size() + " IDs.");
    		userContext.setProperty("group", "selected_sites");
    	}
    	
    	
    	// Hidden form elements
    	out.println("<input type=\"hidden\" name=\"group\" id=\"group\"/>");
    	out.println("<input type=\"hidden\" name=\"ts\" id=\"ts\"/>");
    	out.println("<input type=\"hidden\" name=\"starttime\" id=\"ts\"/>");
    	out.println("<input type=\"hidden\" name=\"endtime\" id=\"ts\"/>");
    	
		// Property values are HTML-escaped before being expanded into the title and subtitle, so
		// characters such as < and & appear as text.
		Properties htmlProps = htmlEscapedProperties(userContext.getProperties());
		if (title != null)
			out.println("<h1>" + EnvExpander.expand(title, htmlProps) + "</h1>");
		if (subtitle != null)
			out.println("<h2>" + EnvExpander.expand(subtitle, htmlProps) + "</h2>");

		try
		{
			for(PageElement e : elements)
			{
				// Time range elements already ran above and are skipped so they run once.
				if (!(e instanceof TimeRangeElement))
					e.run(out, userContext);
			}
		}
		catch(DbIoException ex)
		{
			out.println("Database IO Excpeiont: " + ex);
		}
	}

	/**
	 * Returns an escaped copy. The caller's Properties are not changed.
	 */
	private static Properties htmlEscapedProperties(Properties props)
	{
		Properties ret = new Properties();
		for(String key : props.stringPropertyNames())
			ret.setProperty(key, htmlEscape(props.getProperty(key)));
		return ret;
	}

	/**
	 * For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	private static String htmlEscape(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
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

	public void beforeEndOfBody(PrintWriter out, UserContext userContext)
	{
		System.out.println("WebPage.beforeEndOfBody");
		for(PageElement e : elements)
			e.beforeEndOfBody(out, userContext);
	}
	
	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public String getSubtitle()
	{
		return subtitle;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}
	
	public void addElement(PageElement element)
	{
		elements.add(element);
	}

	public ArrayList<PageElement> getElements()
	{
		return elements;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void init()
	{
		for(PageElement e : elements)
			e.init();
	}
	
	public void setWebSite(WebSite website)
	{
		webSite = website;
	}
	
	public WebSite getWebSite()
	{
		return webSite;
	}
	
	/**
	 * Converts a text string to a Java Date. It can accept either a
	 * special keyword or a date/time in the supported format:
	 *   dd-MMM-yyyy HH:mm
	 * Recognized keywords:
	 *    now
	 *    today
	 *    yesterday
	 *    days<N>
	 *    hours<N>
	 *    this_week
	 *    this_month
	 *    this_year
	 * @param timeStr - the time string or keyword.
	 * @param isEnd - true if this is an "end" time. False if it is a "start" time.
	 * @return The date value of the string.
	 */

	public static Date convert2Date(String timeStr, boolean isEnd)
	{
		// Keywords are trimmed and matched case-insensitively. Anything starting with "now" is
		// passed whole to IDateFormat.parse.
		String ts_lc = timeStr.trim().toLowerCase();
		
		if (ts_lc.startsWith("now"))
			return IDateFormat.parse(ts_lc);

		if (ts_lc.equals("today")
		 || ts_lc.equals("yesterday") 
		 || ts_lc.startsWith("this")
		 || ts_lc.startsWith("days")
		 || ts_lc.startsWith("hours"))
		{
			// Midnight is computed in the display zone's calendar, not the JVM default.
			GregorianCalendar cal = new GregorianCalendar(displayZone());
			cal.setTime(new Date());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			if (ts_lc.equals("today"))
				return cal.getTime();
			if (ts_lc.equals("yesterday"))
			{
				cal.add(Calendar.DAY_OF_YEAR, -1);
				return cal.getTime();
			}
			else if (ts_lc.startsWith("days"))
			{
				// The offset is applied to the current time, not to midnight. "days-3" is three
				// days before now, and "days+2" and "days2" are both two days ahead. A bad number
				// leaves the result at now.
				String s = ts_lc.length() > 4 && ts_lc.charAt(4) == '+' ? ts_lc.substring(5) : ts_lc.substring(4);
				try
				{
					cal.setTime(new Date());
					cal.add(Calendar.DAY_OF_YEAR, Integer.parseInt(s.trim()));
				}
				catch (NumberFormatException ex) 
				{ 
					ex.printStackTrace();
				}
				System.out.println(cal.getTime());
				return cal.getTime();
			}
			else if (ts_lc.startsWith("hours"))
			{
				// "hours-6" gives six hours before now. A bad number leaves the result at now.
				String s = ts_lc.charAt(4) == '+' ? ts_lc.substring(6) : ts_lc.substring(5);
				try { 
					cal.setTime(new Date());
					cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(s.trim())); 
				}
				catch (NumberFormatException ex) { ex.printStackTrace(); }
				return cal.getTime();
			}
			else if (ts_lc.equals("this_week"))
			{
				// Midnight on the Sunday of the current week, as the calendar's week rules define
				// it.
				cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				return cal.getTime();
			}
			else if (ts_lc.equals("this_month"))
			{
				cal.set(Calendar.DAY_OF_MONTH, 1);
				return cal.getTime();
			}
			else if (ts_lc.equals("this_year"))
			{
				cal.set(Calendar.DAY_OF_YEAR, 1);
				return cal.getTime();
			}
		}
		else
		{
			return parseTime(ts_lc, isEnd);
		}
		// Reached by unrecognized words starting with "this". A start falls back to midnight
		// yesterday and an end falls back to now.
		Logger.instance().warning("Unknown time '" + ts_lc + "'");
		return isEnd ? new Date() : convert2Date("yesterday", false);
	}
	
	/**
	 * Parse a date/time in the supported format:
	 *   dd-MMM-yyyy HH:mm
	 * or in the short date format:
	 *   dd-MMM-yyyy
	 * @param s - the time string.
	 * @param isEnd - true if this is an "end" time. False if it is a "start" time.
	 *          For shortened dates, this specifies to use 23:59:59.999 instead of 00:00.
	 * @return The date value of the string.
	 */

	public static Date parseTime(String s, boolean isEnd)
	{
		// The full date-time format is tried before the date-only one. Parsing of month names
		// ignores case, so lowercased input still parses.
		try 
		{ 
			synchronized(timeSdf) { timeSdf.setTimeZone(displayZone()); return timeSdf.parse(s); }
		}
		catch (ParseException ex) { }
		try 
		{ 
			Date ret = null;
			synchronized(dateSdf) { dateSdf.setTimeZone(displayZone()); ret = dateSdf.parse(s); }
			if (isEnd)
				// 23 hours, 59 minutes, 59.999 seconds
				ret.setTime(ret.getTime() + MS_PER_DAY - 1L);
			return ret;
		}
		catch (ParseException ex) { }
		Logger.instance().warning("Bad time format '" + s + "'");
		// Same fallback as convert2Date: midnight yesterday for a start, now for an end.
		return isEnd ? new Date() : convert2Date("yesterday", false);
	}

	public static String formatTime(Date d)
	{
		synchronized(timeSdf) { timeSdf.setTimeZone(displayZone()); return timeSdf.format(d); }
	}
	
	public static String formatDate(Date d)
	{
		synchronized(dateSdf) { dateSdf.setTimeZone(displayZone()); return dateSdf.format(d); }
	}

	/** The user's zone set by htmlHeader on this thread, else the site's zone. */
	private static TimeZone displayZone()
	{
		TimeZone tz = userTz.get();
		return tz != null ? tz : WebSite.getInstance().getTimeZone();
	}

	public String getBackground()
	{
		return background;
	}

	public void setBackground(String background)
	{
		this.background = background;
	}

	public GalroRioLogin getLogin()
	{
		return login;
	}

	public void setLogin(GalroRioLogin login)
	{
		this.login = login;
	}
}
