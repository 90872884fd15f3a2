/*
 * A DcpComException subtype that carries only a message string.
 */
package com.pelrifen.lrgs.dcpcom;

public class NoSuchEntryException extends DcpComException
{
	private static final long serialVersionUID = 1L;

	public NoSuchEntryException( String message )
	{
		super(message);
	}
}
