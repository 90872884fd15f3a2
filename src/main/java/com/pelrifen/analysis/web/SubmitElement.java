/*
 * Writes one control that calls the page's gotoPage script with the configured page, either as a
 * link or as a button labelled with buttonText (default "Get Result"). If no page is set, the text
 * "null" is written into the markup.
 */
package com.pelrifen.analysis.web;

import java.io.PrintWriter;

public class SubmitElement extends PageElement
{
	
	private boolean showAsLink; 
	private String page = null;
	private String buttonText = "Get Result";
	
	
	@Override
	public void run(PrintWriter out, UserContext context)
	{
		
		
		if(showAsLink)
		{
			// Returning false from onclick cancels the link's normal navigation; the href is then
			// used only when the script does not run.
			out.println("<a href=\""+page+"\" onclick=\"gotoPage('"+page+"'); return false\">"+buttonText+"</a>");
		}
		else
		{
			out.println("<input type=\"button\" value=\"" + buttonText + "\" onClick=\"gotoPage('"+page+"')\"/>");
		}
	}

	public void setPage(String pageUrl)
	{
		page = pageUrl;
	}

	public String getPage()
	{
		return page;
	}

	public void setButtonText(String buttonLabel)
	{
		buttonText = buttonLabel;
	}

	public String getButtonText()
	{
		return buttonText;
	}

	public void setShowAsLink(boolean showAsLink)
	{
		this.showAsLink = showAsLink;
	}
	public boolean getShowAsLink()
	{
		return showAsLink;
	}

}
