/*
 * Page element that, when run, stores a fixed name and value in the user's properties and writes
 * nothing to the page.
 */
package com.pelrifen.analysis.web;

import java.io.PrintWriter;

public class SetPropertyElement
	extends PageElement
{
	private String propName;
	private String propValue;
	
	public SetPropertyElement(String name, String value)
	{
		super();
		propName = name;
		propValue = value;
	}
	
	@Override
	public void run(PrintWriter pw, UserContext uc)
	{
		uc.setProperty(propName, propValue);
	}
}
