/*
 * Authenticates a session only by requiring that its configuration names a platform reference;
 * without one it prints a message and throws AuthenticationFailure, and with one it accepts.
 */
package com.pelrifen.lrgs.dcpcom;

public class ImplicitAuthentication implements AuthenticationManager {

    public void authenticate(PlatformSession session)
            throws AuthenticationFailure {
        if (session.getPlatformSessionConfig().getPlatformRef() == null){
        	System.out.println("ImplicitAuthentication requires that a platform reference be assigned in the platform session definition.");
        	throw new AuthenticationFailure("ImplicitAuthentication requires that a platform reference be assigned in the platform session definition.");
        }
    }

    public String getName() {
        return "ImplicitAuthentication";
    }

}
