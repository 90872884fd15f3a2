/*
 * Checked exception carrying a message about a failure while building a web page.
 */
package com.pelrifen.analysis.web;

public class WebPageException extends Exception
{
	public WebPageException(String s)
	{
		super(s);
	}

}
