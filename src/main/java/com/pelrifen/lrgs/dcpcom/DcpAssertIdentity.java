/*
 * Authentication manager that accepts every session without checking it: authenticate never
 * throws, and only prints a banner and, for listening-socket sessions, logs that checking waits
 * for the station's message.
 */
package com.pelrifen.lrgs.dcpcom;

import ilex.util.Logger;

public class DcpAssertIdentity implements AuthenticationManager {

    @Override
    public void authenticate(PlatformSession session)
            throws AuthenticationFailure {
        System.out.println("DCP Assert Identity");
        if (session.getPlatformSessionConfig().islisteningSocket()) {
            Logger.instance().info(
                    "'" + session.getName()
                            + "' is a listening socket. Authentication will be performed later when message is received from the station.");
        }
    }

    @Override
    public String getName() {
        return "DcpAssertIdentity";
    }

}
