package com.pelrifen.analysis.web;

import decodes.tsdb.DbIoException;

import java.io.PrintWriter;

/**
An element on a web page.
*/
public abstract class PageElement
{
	/** The page this element belongs to. */
	protected WebPage parent;

	public PageElement()
	{
	}
	
	/** Initialize this page element. */
	public void init()
	{
	}

	/** @param p the parent web page. */
	public void setParent(WebPage p)
	{
		parent = p;
	}
	
	/**
	 * Run this element on the specified stream.
	 * @param out the output stream
	 * @param ctx the user's context
	 */
	public abstract void run( PrintWriter out, UserContext ctx )
		throws DbIoException, WebPageException;
		
	/**
	 * Some elements need special output to appear between the header and
	 * the body text.
	 * @param out the output stream
	 * @param ctx the user's context
	 */
	public void htmlHeader( PrintWriter out, UserContext ctx )
		throws DbIoException, WebPageException
	{
	}
	
	/**
	 * Some elements need special output at the end of the HTML body.
	 * @param out the output stream
	 * @param ctx the user's context
	 */
	public void beforeEndOfBody( PrintWriter out, UserContext ctx )
	{
	}
	
	/**
	 * Output an error message.
	 * @param out the output stream
	 * @param ctx the user context
	 * @param msg the error message
	 */
	public void errorResponse( PrintWriter out, UserContext ctx, String msg )
	{
		out.println("<br/>");
		out.println(msg);
		out.println("<br/>");
	}

	/**
	 * Pads the name with one space on each side and turns underscores into spaces. For example,
	 * "Low_Dam" becomes " Low Dam ". A null name gives "-".
	 */
	public static String formatName(String cs)
	{
		if (cs == null)
			return "-";
		StringBuilder sb = new StringBuilder(" " + cs + " ");
		for(int i=0; i<sb.length(); i++)
				if (sb.charAt(i) == '_')
					sb.setCharAt(i, ' ');
		return sb.toString();
	}
	
}
