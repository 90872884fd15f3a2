/*
 * Writes a string table as an HTML table: row 0 becomes the header cells and each later row a data
 * row, followed by a row of per-column maxima and a row of warning levels. render stores the
 * passed parms in the field before any row is written, because isCurrent and getWarningLevel read
 * the most recent values from it. Column c of the table pairs with entry c-1 of that list, since
 * column 0 holds times. When the site defines a table style, class attributes replace the bordered
 * layout.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataFlag;

import ilex.var.TimedVariable;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.TreeSet;

public class MiddlesBoroTableRenderer extends TableRenderer
{
	protected TsPlotParms parms = null;
	/**
	 * Must produce exactly the row time strings, leading and trailing spaces included, or
	 * isCurrent will not find the current row.
	 */
	protected SimpleDateFormat sdf = new SimpleDateFormat(" dd/MM/yyyy HH:mm ");

	/**
	 * Default constructor.
	 */
	public MiddlesBoroTableRenderer()
	{
		sdf.setTimeZone(WebSite.getInstance().getTimeZone());
	}

	/**
	 * Render tabular array of strings into passed writer.
	 * 
	 * @param out
	 *            writer to which to send output.
	 * @param table
	 *            tabular array of strings (array of table-rows).
	 */

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelrifen.analysis.web.TableRenderer#render(java.io.PrintWriter,
	 * com.pelrifen.analysis.web.UserContext,
	 * com.pelrifen.analysis.web.TsPlotParms, java.lang.String[][])
	 */
	public void render(PrintWriter out, UserContext ctx, TsPlotParms parms,
		String[][] table)
	{
		this.parms = parms;
		if (table == null || table.length == 0)
			return;

		String columnNames[] = table[0];
		int columnCount = columnNames.length;

		String tableStyle = WebSite.getInstance().getHtmlTableStyle();
		if(tableStyle == null)
			out.println("<table border=\"4\" rules=\"all\" align=\"center\" >");
		else
			out.println("<table class=\"" + tableStyle + "\" >");

		String title = parms.getTitle();
		if (title != null)
			out.println("  <caption>" + escapeHtml(title) + "</caption>");

		out.println("  <thead><tr>");
		for (int i = 0; i < columnCount; i++)
			out.println("    <th"
				+(tableStyle == null ? ">" : " class=\"" + tableStyle + "\">")
				+ escapeHtml(columnNames[i]) + "</th>");

		out.println("  </tr></thead>");

		for (int r = 1; r < table.length; r++)
		{
			String[] row = table[r];
			// A row whose time equals the first most-recent value gets a pale highlight. With a
			// style, r=1 gets the _odd suffix and r=2 gets _even.
			if (isCurrent(table[r][0]))
				out.println("  <tr bgcolor=\"#ffffcc\""
					+ (tableStyle == null ? ">"
						: " class=\"" + tableStyle + (r % 2 == 1 ? "_odd" : "_even") + "\">"));
			else
				out.println("  <tr"
					+ (tableStyle == null ? ">"
						: " class=\"" + tableStyle + (r % 2 == 1 ? "_odd" : "_even") + "\">"));

			for (int c = 0; c < columnCount; c++)
			{
				String cell = row[c];
				if (cell == null)
					cell = "-";
				out.println("    <td align=\"center\">" + escapeHtml(cell) + "</td>");
			}
			out.println("  </tr>");
		}

		if (table.length > 1)
		{
			out.println("  <tr>");
			out.println("    <th align=\"center\">Maximum predicted Flow(cfs)</th>");

			for (int c = 1; c < columnCount; c++)
			{
				TreeSet<Double> envDbl = new TreeSet<Double>();
				for (int r = 1; r < table.length; r++)
				{
					// Commas are stripped, and null or unparseable cells count as 0. For example,
					// "1,234.5", null and "abc" give 1234.5, 0 and 0, so the TreeSet's last
					// element, 1234.5, is shown.
					String strCol = table[r][c] == null ? "-" : table[r][c].replace(",", "");
					double doubleRow = 0;

					try
					{
						doubleRow = Double.valueOf(strCol);
					}
					catch (NumberFormatException ex)
					{
						doubleRow = 0;
					}
					envDbl.add(doubleRow);
				}

				out.println("    <th align=\"center\">" + envDbl.last() + "</th>");
			}
			
			out.println("  </tr>");

			out.println("  <tr>");
			out.println("    <th align=\"center\" bgcolor=\"#ffffcc\" >Current Warning Level</th>");

			for (int c = 1; c < columnCount; c++)
			{
				out.println("    <th align=\"center\"  bgcolor=\"#ffffcc\" > " + getWarningLevel(c)
					+ "</th>");
			}
			out.println("</tr>");
		}

		out.println("</table>");
	}

	private boolean isCurrent(String timestamp)
	{
		TimedVariable data = parms.getMostRecentData().get(0);
		if (data != null && timestamp.equalsIgnoreCase(sdf.format(data.getTime())))
			return true;
		else
			return false;
	}
	
	/**
	 * Turns the severity of column i's most recent value into a label: 1 and 2 give warning
	 * levels. Any other value, a null entry or any exception gives "None".
	 */
	private String getWarningLevel(int i)
	{
		try
		{
			TimedVariable data = parms.getMostRecentData().get(i - 1);
			int severityColor = DataFlag.getSeverityColor(data.getFlags());

			if (severityColor == 1)
				return "Warning Level 1";
			else if (severityColor == 2)
				return "Warning Level 2";
		}
		catch (Exception ex)
		{
		}

		return "None";
	}
}
