/*
 * A connection manager that does nothing: connect and disconnect return at once, and isConnected
 * is always true.
 */
package com.pelrifen.lrgs.dcpcom;

public class NullConnector implements ConnectManager {

	public void connect(PlatformSession psession) throws ConnectFailure {
		// Do nothing
	}

	public void disconnect() {
		// Do nothing

	}

	public String getName() {
		return "NullConnector";
	}

	public boolean isConnected() {
		return true;
	}

}
