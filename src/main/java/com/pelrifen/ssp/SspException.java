package com.pelrifen.ssp;

/** Base class of the failures of an SSP exchange. */
public class SspException extends Exception
{
	public SspException(String msg)
	{
		super(msg);
	}
}
