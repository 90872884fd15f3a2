/*
 * DcpComException signalling that a connection could not be made.
 */
package com.pelrifen.lrgs.dcpcom;

public class ConnectFailure extends DcpComException
{
	private static final long serialVersionUID = 1L;

	public ConnectFailure(String msg)
	{
		super(msg);
	}
}
