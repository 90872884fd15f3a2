/*
 * A checked exception with no state of its own that can carry a message.
 */
package com.galrorio.library;

public class TokenExpiredException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public TokenExpiredException(){
		
	}
	
	public TokenExpiredException(String message){
		super(message);
	}

}
