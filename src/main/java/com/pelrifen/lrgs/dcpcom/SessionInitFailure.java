package com.pelrifen.lrgs.dcpcom;

/**
Indicates a failure to initialize a session.
*/
public class SessionInitFailure extends DcpComException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Construct with detail message.
	 * @param msg the detail message.
	 */
	public SessionInitFailure(String msg)
	{
		// Keeps only the message; no cause is attached.
		super(msg);
	}
}
