package com.pelrifen.analysis.web;

/*exception class specific to component*/
public class StaticMapException extends Exception
{
	/**
	 * Failure of the static map; htmlHeader catches it and logs it.
	 */
	public StaticMapException(String message)
	{
		super(message);
	}

}
