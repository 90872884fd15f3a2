/*
 * Checked exception that also logs its message as a failure when constructed.
 */
package com.pelrifen.analysis.web;

import ilex.util.Logger;

public class GalroRioException extends Exception
{
	public GalroRioException(String message)
	{
		super(message);
		
		Logger.instance().failure(message);
	}
}
