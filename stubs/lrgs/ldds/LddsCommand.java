/* Stand-in for OpenDCS lrgs.ldds.LddsCommand: written from this project's callers. */
package lrgs.ldds;

import java.io.IOException;

/** A DDS request made by a CmdFactory from a received message. */
public abstract class LddsCommand
{
	/** Carries out the request for the client of the thread; returns the response or null. */
	public abstract LddsMessage execute(LddsThread thread)
		throws IOException;
}
