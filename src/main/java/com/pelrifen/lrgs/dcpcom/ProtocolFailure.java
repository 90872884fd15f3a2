package com.pelrifen.lrgs.dcpcom;

/**
 * Exception thrown when an error occured with the protocol.
 */
public class ProtocolFailure extends DcpComException {

	private static final long serialVersionUID = 1L;

	/**
	 * Caught in PlatformSession.run, which records PROTOCOL_FAILED for it.
	 */
	public ProtocolFailure(String msg)
	{
		super(msg);
	}
}
