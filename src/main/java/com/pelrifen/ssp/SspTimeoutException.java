package com.pelrifen.ssp;

/** The data logger did not answer within the connection's timeout. */
public class SspTimeoutException extends SspException
{
	public SspTimeoutException(String msg)
	{
		super(msg);
	}
}
