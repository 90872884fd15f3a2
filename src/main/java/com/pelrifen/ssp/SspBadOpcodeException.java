package com.pelrifen.ssp;

/** The data logger does not know the requested operation (BADOP reply). */
public class SspBadOpcodeException extends SspException
{
	public SspBadOpcodeException(String msg)
	{
		super(msg);
	}
}
