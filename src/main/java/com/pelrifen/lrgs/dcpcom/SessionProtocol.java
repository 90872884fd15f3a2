package com.pelrifen.lrgs.dcpcom;

/**
 * Interface implemented by all protocol handlers.
 */
public interface SessionProtocol
{
	/**
	 * @return name of the protocol.
	 */
	public String getName();
	
	/**
	 * Implementations do the work needed to fetch messages from the platform.
	 * @param session the session being run
	 */
	public void doSession(PlatformSession session)
		throws ProtocolFailure, DeviceFailure, AuthenticationFailure;
}
