/*
 * Base of the table writers. Each subclass writes a columnized table, whose row 0 holds the
 * headings, to the page, and can use the shared escaping helper for cell text.
 */
package com.pelrifen.analysis.web;

import java.io.PrintWriter;

/**
 * Writes a table made by a TableColumnizer (row 0 holds the headings) to the page.
 */
public abstract class TableRenderer
{
	public TableRenderer()
	{
	}

	public abstract void render(PrintWriter out, UserContext ctx, TsPlotParms parms,
		String[][] table);

	/**
	 * Replaces the five HTML-special characters with entities, so 'a<b' becomes 'a&lt;b' and a
	 * quote becomes '&quot;'; null stays null.
	 */
	protected static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
