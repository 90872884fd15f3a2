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
}
