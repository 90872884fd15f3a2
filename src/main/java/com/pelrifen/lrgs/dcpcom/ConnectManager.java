package com.pelrifen.lrgs.dcpcom;

/**
 * A Connect Manager knows how to establish or terminate a connection with the DCP. 
 *
 */
public interface ConnectManager {
	
	/**
	 * @throws ConnectFailure when anything goes wrong.
	 */
	void connect(PlatformSession platformSession) throws ConnectFailure;
	
	/**
	 * Terminates the connection.
	 */
	void disconnect();
	
	/** @return true if connected */
	public boolean isConnected();
	
	/** @return settings 'Name' of this ConnectManager. */
	String getName();
	
}
