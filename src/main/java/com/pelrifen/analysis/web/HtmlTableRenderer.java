/*
 * Renders a string matrix as an HTML table. The first row becomes the header cells and the other
 * rows become body rows, styled by the web site's table class when one is set.
 */
package com.pelrifen.analysis.web;

import java.io.PrintWriter;

public class HtmlTableRenderer extends TableRenderer
{

	@Override
	public void render(PrintWriter out, UserContext userContext, TsPlotParms parms, String[][] stringMatrix)
	{
		// An empty or null matrix writes nothing. The header row sets the column count, so every
		// body row needs at least that many cells.
		if (stringMatrix == null || stringMatrix.length == 0)
			return;
		String[] firstColumn = stringMatrix[0];
		int numColumns = firstColumn.length;
		
		// If a style class is set in the webSite properties, then use it,
		//  otherwise only minimal formatting.
		String sc = WebSite.getInstance().getHtmlTableStyle();
		if (sc == null)
			out.println("<table border=\"4\" rules=\"all\" align=\"center\" >");
		else
			out.println("<table class=\"" + sc + "\" >");
		
		String title = parms.getTitle();
		if (title != null)
			out.println("  <caption>" + escapeHtml(title) + "</caption>");
		out.println("  <thead><tr>");
		for(int col=0; col < numColumns; col++)
		{
			out.println("    <th" + (sc == null ? ">" : " class=\"" + sc + "\">") 
				+ escapeHtml(firstColumn[col]) + "</th>");
		}
		out.println("  </tr></thead>");
		
		for(int row=1; row < stringMatrix.length; row++)
		{
			String[] thisRow = stringMatrix[row];
			// With a style class, body rows alternate between the class name plus _odd and plus
			// _even, starting with _odd.
			out.println("  <tr" + 
				(sc == null ? ">" : (" class=\"" + sc + (row % 2 == 1 ? "_odd" : "_even") + "\">")));
			for(int col=0; col < numColumns; col++)
			{
				String val = stringMatrix[row][col];
				// Null cells are shown as a dash.
				if (val == null) val = "-";
				out.println("    <td align=\"center\">" + escapeHtml(val) + "</td>");
			}
			out.println("  </tr>");
		}
		out.println("</table>");
	}

}
