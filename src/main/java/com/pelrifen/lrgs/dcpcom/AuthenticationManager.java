package com.pelrifen.lrgs.dcpcom;

/**
 * An Authentication Manager knows how to perform authentication with the DCP before communications commence. 
 *
 */
public interface AuthenticationManager {

	/**
	 * @param platformSession platform
	 * @throws AuthenticationFailure when any authentication failure is encountered.  
	 */
	void authenticate(PlatformSession platformSession) throws AuthenticationFailure;

	/**
	 * Returns the Settings 'Name' of the authentication.
	 */
	String getName();
	
}
