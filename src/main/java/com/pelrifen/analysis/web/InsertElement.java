/*
 * Writes a fixed text into the page, in the head when built with the header flag and in the body
 * otherwise. It optionally expands the text with the user's properties.
 */
package com.pelrifen.analysis.web;

import ilex.util.EnvExpander;

import java.io.PrintWriter;

/** 
An element to insert a literal string into HTML output stream.
Optionally applies environment variable expansion.
*/
public class InsertElement extends PageElement
{
	private String text;
	private boolean expand;
	private boolean htmlHeader;


	public InsertElement(String text, boolean is_html_header)
	{
		super();
		setText(text);
		htmlHeader = is_html_header;
		// Expansion stays off until setExpand(true) is called.
		expand = false;
	}
	
	public void run(PrintWriter out, UserContext userContext) 
	{
		String t = text;
		// Expansion runs on each call, even when the flag keeps this phase from printing.
		if (expand)
			t = EnvExpander.expand(text, userContext.getProperties());

		if (!htmlHeader)
			out.println(t);
	}

	public void setText(String text)
	{
		this.text = text;
	}
	
	public String getText() { return text; }

	public void htmlHeader(PrintWriter out, UserContext userContext)
	{
		String t = text;
		if (expand)
			t = EnvExpander.expand(text, userContext.getProperties());
		if (htmlHeader)
			out.println(t);
	}

	public void setExpand(boolean expand)
	{
		this.expand = expand;
	}
}
