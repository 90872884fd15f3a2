/*
 * DcpComException for authentication failures; the constructor also prints the message to standard
 * output.
 */
package com.pelrifen.lrgs.dcpcom;

public class AuthenticationFailure extends DcpComException {

	private static final long serialVersionUID = 1L;

	public AuthenticationFailure(String msg) {
		super (msg);
		System.out.println(msg);
	}
	
}
