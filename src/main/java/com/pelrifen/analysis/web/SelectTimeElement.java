/*
 * Writes the time-selection part of a form: an optional drop-down of predefined time ranges and
 * optional start and end text fields, each tied to a pop-up calendar. htmlHeader must run before
 * run, because it writes the calendar's stylesheet and script includes that the Calendar.setup
 * calls emitted by run rely on. When both ranges and the calendar are enabled, run adds two radio
 * buttons named timeRadio so the user picks one source. The calendar inputs then start disabled
 * while the range radio is checked.
 */
package com.pelrifen.analysis.web;

import ilex.util.EnvExpander;

import java.io.PrintWriter;
import java.util.ArrayList;

public class SelectTimeElement
	extends PageElement
{
	/**
	 * Directory prefix for the calendar's CSS and script URLs; htmlHeader overwrites it with the
	 * site-wide setting when that setting is non-empty.
	 */
	private String jsCalendarDir = "jscalendar-1.0";
	private boolean useCalendar;
	/**
	 * Predefined ranges in the order they were added, which is also the order of the drop-down
	 * options.
	 */
	private ArrayList<TimeRangeElement> ranges;

	public SelectTimeElement() 
	{
		super();
		ranges = new ArrayList<TimeRangeElement>();
		useCalendar = false;
	}
	
	public void addTimeRange(TimeRangeElement rng)
	{
		ranges.add(rng);
	}
	
	@Override
	public void htmlHeader(PrintWriter pw, UserContext uc)
	{
		// The replacement is stored in the field, so a configured directory persists for later
		// calls and getJsCalendarDir reports it.
		if (WebSite.getInstance().getJsCalender() != null
		 && WebSite.getInstance().getJsCalender().length() > 0)
			jsCalendarDir = WebSite.getInstance().getJsCalender();
		
		pw.println("<style type=\"text/css\">@import url(" + jsCalendarDir + "/calendar-win2k-1.css);</style>");
		pw.println("<script type=\"text/javascript\" src=\"" + jsCalendarDir + "/calendar.js\"></script>");
		pw.println("<script type=\"text/javascript\" src=\"" + jsCalendarDir + "/lang/calendar-en.js\"></script>");
		pw.println("<script type=\"text/javascript\" src=\"" + jsCalendarDir + "/calendar-setup.js\"></script>");
	}

	@Override
	public void run(PrintWriter pw, UserContext uc)
	{
		// Radio buttons appear only when there are two sources to choose between, so a
		// calendar-only or ranges-only form has none.
		boolean multipleChoices = useCalendar && ranges.size() > 0;
		
		pw.println("<table>");
		pw.println("  <tr>");
		pw.println("    <td align=\"left\">");
		if (multipleChoices)
			pw.println("      <input type=\"radio\" name=\"timeRadio\" id=\"timeRangeRadio\" value=\"ranges\" checked=\"true\" onclick=\"timeRadioPress()\"/>");
			
		if (ranges.size() > 0)
		{
			pw.println("      Pre-Defined Range: ");
			pw.println("    </td>");
			pw.println("    <td align=\"left\">");
			pw.println("      <select id=\"timeRangeSelect\" name=\"timeRangeSelect\">");
			for(TimeRangeElement tre : ranges)
				pw.println("        <option value=\"" + tre.getStartTime() + "__" + tre.getEndTime() + "\">"
					+ tre.getName()
					+ "</option>");
			pw.println("      </select>");
			pw.println("    </td>");
			pw.println("  </tr>");
		
		}
		
		if (multipleChoices)
		{
			pw.println("  <tr>");
			pw.println("    <td align=\"left\">");
			pw.println("      <input type=\"radio\" name=\"timeRadio\" value=\"calendar\" onclick=\"timeRadioPress()\"/>");
		}
		// Closes the table itself because this branch also emits the script block, which must
		// follow the table.
		if (useCalendar)
		{
			// The "($TZ)" label is expanded against the user's properties, so it shows that user's
			// TZ setting.
			pw.println("      Start Date/Time " + EnvExpander.expand("($TZ)", uc.getProperties()) + ": ");
			pw.println("    </td>");
			pw.println("    <td align=\"left\">");
			// With multiple choices these start disabled, matching the range radio that is
			// rendered checked.
			pw.println("      <input type=\"text\" id=\"cal_start\" name=\"cal_start\""
				+  (multipleChoices ? " disabled=true" : "") + "/>");
			pw.println("      <button id=\"cal_start_trig\" type=\"button\""
					+ (multipleChoices ? " disabled=true" : "") + " name=\"cal_start_trig\">"
					+ "...</button>");
			pw.println("       - End: <input type=\"text\" id=\"cal_end\" name=\"cal_end\""
				+  (multipleChoices ? " disabled=true" : "") + "/>");
			pw.println("      <button id=\"cal_end_trig\" type=\"button\""
					+ (multipleChoices ? " disabled=true" : "") + " name=\"cal_end_trig\">"
					+ "...</button>");
			pw.println("    </td>");
			pw.println("  </tr>");
			pw.println("</table>");
			
			// Calendar.setup parameters:
			// inputField - ID of the input field
			// ifFormat - date/time format
			// button - ID of the button
			// align - 2-chars where first is B or T, second R or L.
			// showsTime - set to true for time.
			pw.println("<script type=\"text/javascript\">");
			// Binds each text field to its trigger button; the format gives day, abbreviated
			// month, year, hour and minute.
			pw.println(
"Calendar.setup(\n"
+ "  { inputField : \"cal_start\",\n"
+ "    ifFormat   : \"%d-%b-%Y %H:%M\",\n"
+ "    button     : \"cal_start_trig\",\n"
+ "    align      : \"Br\",\n"
+ "    showsTime  : \"true\"\n"
+ "  }\n"
+ ");");
			pw.println(
"Calendar.setup(\n"
+ "  { inputField : \"cal_end\",\n"
+ "    ifFormat   : \"%d-%b-%Y %H:%M\",\n"
+ "    button     : \"cal_end_trig\",\n"
+ "    align      : \"Br\",\n"
+ "    showsTime  : \"true\"\n"
+ "  }\n"
+ ");");

			pw.println("</script>");

		}
		else
		{
			// With no ranges the cell opened before the ranges block is still open, so it and its
			// row are closed here; when ranges exist, the ranges block has already closed them.
			if (ranges.size() == 0)
			{
				pw.println("    </td>");
				pw.println("  </tr>");
			}
			pw.println("</table>");
		}
	}
	
	public void setUseCalendar(boolean useCalendar)
	{
		this.useCalendar = useCalendar;
	}

	public boolean isUseCalendar()
	{
		return useCalendar;
	}

	public String getJsCalendarDir()
	{
		return jsCalendarDir;
	}

	public void setJsCalendarDir(String jsCalendarDir)
	{
		this.jsCalendarDir = jsCalendarDir;
	}


}
