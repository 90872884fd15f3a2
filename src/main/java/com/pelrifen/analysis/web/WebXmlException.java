package com.pelrifen.analysis.web;

/** Thrown during parsing of the XML Spec file. */
public class WebXmlException extends Exception 
{
	/**
	 * Constructor
	 * @param msg the message
	 */
	public WebXmlException(String msg)
	{
		// The message is the only detail carried; no cause is attached.
		super(msg);
	}
}
